/*
 * Holds the server endpoint addresses and request key names that networking code uses. Most
 * endpoint constants are built by joining SERVER_BASE_URL, SERVICE and an operation name. Those
 * ending in "/" or "=" are prefixes: the caller appends a path segment or a value. A few are full
 * page addresses on a separate portal host.
 */
package altedor.in.mhomework.utils;

/**
 * Every field is a compile-time constant, because each is a literal or a concatenation of
 * constants. The compiler therefore copies the values into the classes that use them, so after
 * editing a value, recompile those classes as well.
 */
public class RestConstant {

    //server url
    public static final String SERVER_BASE_URL = "https://api.school-portal.example/SchoolService/";

    /**
     * Both SERVER_BASE_URL and SERVICE end in "/", so SERVER_BASE_URL + SERVICE + "PostLogin"
     * gives ".../SchoolService/RestServiceImpl.svc/PostLogin". Dropping either slash would break
     * every URL built from them.
     */
    public static final String SERVICE = "RestServiceImpl.svc/";

    //Activation & Login Parameter

    public static final String POST_LOGIN = SERVER_BASE_URL + SERVICE + "PostLogin";

    /**
     * The trailing "/" means callers append one or more path segments to complete the request
     * address.
     */
    public final static String GET_LOGIN = SERVER_BASE_URL + SERVICE + "LOGIN/";

    public final static String GET_SCHOOL_LOGIN = SERVER_BASE_URL + SERVICE + "SchoolLogin/";

    public final static String GENERATE_OTP = SERVER_BASE_URL + SERVICE + "StudentHomeworkChecked";

    /**
     * Ends in "Mob=", so the caller appends the value itself. Appending a mobile number such as
     * 9876543210 gives ".../ForgetPassword/Mob=9876543210".
     */
    public final static String GET_FORGOT_PASSWORD = SERVER_BASE_URL + SERVICE + "ForgetPassword/Mob=";

    public final static String CHANGE_PASSWORD_PARENT = SERVER_BASE_URL + SERVICE + "ChangePassword";

    public final static String CHANGE_PASSWORD_SCHOOL = SERVER_BASE_URL + SERVICE + "ChangePasswordSchool";

    //Dashboard

    public final static String GET_ALL_STUDENT_LIST = SERVER_BASE_URL + SERVICE + "GetStudentsList/";

    /**
     * Like GET_FORGOT_PASSWORD, this needs a value appended directly after "Mob=".
     */
    public final static String GET_ALL_STUDENT = SERVER_BASE_URL + SERVICE + "GETALLSTUDENTS_SchoolWise/Mob=";

    public final static String GET_STUDENT_INFO = SERVER_BASE_URL + SERVICE + "STUDENTINFO/";

    //upload video
    public final static String POST_VIDEO_UPLOAD = SERVER_BASE_URL + SERVICE + "PostVideoUpload";

    //Attendance
    public final static String POST_STUDENT_ATTENDANCE = SERVER_BASE_URL + SERVICE
            + "Post_Stu_ATTENDANCE";

    public final static String GET_ALL_STUDENT_ATTENDANCE = SERVER_BASE_URL + SERVICE
            + "GETALLSTUDENTATTENDANCE/";

    public final static String GET_ALL_SUBJECT_CLASS_WISE = SERVER_BASE_URL + SERVICE +
            "GetAllSubjectClass/";

    /**
     * The caller appends an id after "ClgId=". GET_ALL_TEACHER_LIST uses the same suffix.
     */
    public final static String GET_ALL_CLASSES_SCHOOL_WISE =  SERVER_BASE_URL + SERVICE +
            "GETALLClassesSChoolWise/ClgId=";

    public final static String GET_ALL_SECTION_SCHOOL_CLASS_WISE = SERVER_BASE_URL + SERVICE +
            "School_Class_Section/";

    //School Attendance
    public final static String GET_SCHOOL_ATTENDANCE = SERVER_BASE_URL + SERVICE
            + "GetAttendance/";

    /**
     * Unlike the GET prefixes, the POST constants in this class end in a bare operation name and
     * take nothing appended.
     */
    public final static String SEND_SCHOOL_ATTENDANCE = SERVER_BASE_URL + SERVICE
            + "PostAttendance";


    //Fees
    public final static String GET_STUDENT_FEE_LIST = SERVER_BASE_URL + SERVICE
            + "StudentFeeDeposit/";

    public final static String GET_STUDENT_FEE_DETAILS = SERVER_BASE_URL + SERVICE
            + "GetFeeDetails/StudentId=";

    public final static String POST_STUDENT_FEE = SERVER_BASE_URL + SERVICE
            + "FeeDepositByMob";

    //Alerts

    public final static String GET_ALL_ALERTS = SERVER_BASE_URL + SERVICE
            + "Alerts/UserID=";


    //Assignments

    public final static String GET_ALL_UPLOADED_ASSIGNMENTS = SERVER_BASE_URL + SERVICE
            + "GetAllUploadVideo_Pdf_Audio/";

    public final static String GET_ASSIGNMENT_DATA = SERVER_BASE_URL + SERVICE
            + "GetASSIGNMENTDATA/";

    public final static String GET_ASSIGNMENT_SUBJECT_CLASS_DATE_WISE = SERVER_BASE_URL + SERVICE
            + "GetASSIGNMENTDATA_AllSubject/";

    public final static String GET_ASSIGNMENT_RESPONSE = SERVER_BASE_URL + SERVICE
            + "HOMEWORK_RESPONSE/Stu_HW_Id=";

    public final static String GET_ASSIGNMENT_FOR_SCHOOL = SERVER_BASE_URL + SERVICE
            + "StudentCheckHomework";

    public final static String GET_HOME_WORK_DETAIL = SERVER_BASE_URL + SERVICE
            + "StudentCheckHomeworkDetails/Stu_HW_Id=";

    public final static String POST_STUDENT_HOME_WORK_CHECKED = SERVER_BASE_URL + SERVICE
            + "StudentHomeworkChecked";

    public final static String POST_SUBJECT_WISE_MARK = SERVER_BASE_URL + SERVICE
            + "PostSubjectWiseMarks";

    public final static String GET_SUBJECT_WISE_MARK = SERVER_BASE_URL + SERVICE
            + "GetSubjectWiseMarks/";

    //Teacher

    public final static String GET_ALL_TEACHER_LIST = SERVER_BASE_URL + SERVICE + "GETALLTeacher/ClgId=";

    //Live Stream URL's
    public final static String POST_LIVE_STREAM = SERVER_BASE_URL + SERVICE + "PostLiveStream";
    public final static String GET_ALL_LIVE_CLASS_LIST = SERVER_BASE_URL + SERVICE + "GetStudentWiseLiveStream/";


    /**
     * These portal addresses use their own host and are not built from SERVER_BASE_URL, so
     * changing the base URL leaves them unchanged. This one ends in "SchoolID=" and needs an id
     * appended.
     */
    public final static String GET_E_VIDEOS_URL = "https://portal.school-portal.example/LearningVideoForStudents.aspx?SchoolID=";

    public final static String GET_E_BOOKS_URL = "https://portal.school-portal.example/e-book/FindBook.aspx?StudentId=";

    /**
     * Unlike GET_E_VIDEOS_URL and GET_E_BOOKS_URL, this address has no open query parameter at its
     * end.
     */
    public final static String GET_EXAM_RESULT = "https://portal.school-portal.example/showresult.aspx";

    public final static String GET_ONLINE_EXAM = "https://portal.school-portal.example/OnlineExam.aspx";


    public final static String GET_GIVEN_ASSIGNMENTS = "https://portal.school-portal.example/ShowHomeWorkForTechers.aspx?LoginId=";

    public final static String SEND_ASSIGNMENT_DATA = SERVER_BASE_URL + SERVICE
            + "SENDASSIGNMENTDATA";

    public final static String POST_SUBMIT_ASSIGNMENT = SERVER_BASE_URL + SERVICE
            + "SENDASSIGNMENTDATABYSTUDENT";

    /**
     * This address is written out in full instead of being built from SERVER_BASE_URL + SERVICE,
     * so edits to those two constants do not reach it or GET_USER_DETAIL.
     */
    public final static String UPLOAD_NOTIFICATION_FILE = "https://api.school-portal.example/SchoolService/RestServiceImpl.svc/UpdateUserDetail";

    public final static String GET_USER_DETAIL = "https://api.school-portal.example/SchoolService/RestServiceImpl.svc/StudentHomeworkChecked";

    //Other Constants
    public static final String HEADER_USERNAME = "UserName";
    /**
     * These plain key names are not URLs and do not depend on the base URL.
     */
    public static final String HEADER_PASSWORD = "Password";

    public static final String HEADER_VERSION_NUMBER = "Version";
    public static final String HEADER_AUTHTYPE = "AuthType";

    public static final String HEADER_AUTHTYPE_NAME = "Device";
    public static final String HEADER_DEVICEID = "DeviceID";


    public static final String POST_FCM_TOKEN =
            SERVER_BASE_URL + SERVICE + "PostUpdateFcmKey";

    public static final String GET_ALL_TERM =
            SERVER_BASE_URL + SERVICE + "GetAllTerm";

    public static final String GET_ALL_CLASSES =
            SERVER_BASE_URL + SERVICE + "GetAllClasses";

    /**
     * This takes a path segment appended after the trailing "/".
     */
    public static final String GET_ALL_SECTION_MULTIPLE_CLASSES =
            SERVER_BASE_URL + SERVICE + "School_Class_Section/";

    /**
     * The caller appends a school id after "SchoolId=".
     */
    public static final String GET_ALL_VILLAGES =
            SERVER_BASE_URL + SERVICE + "GETVillage/SchoolId=";
}
