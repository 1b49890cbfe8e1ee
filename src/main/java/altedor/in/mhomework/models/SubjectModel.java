/*
 * Holds one subject's names and ids together with its homework status, the submitted and checked
 * flags, the checked homework's id and a file type, as a plain bean filled through setters.
 */
package altedor.in.mhomework.models;

public class SubjectModel {
    private String subjectName;
    private String subjectCode;
    private String subjectId;
    private String homeWorkId;
    /**
     * Has a setter but no getter in this class.
     */
    private String classId;
    /**
     * A free string kept apart from the two flags below; nothing here keeps them consistent with
     * each other.
     */
    private String status;
    /**
     * Defaults to false until setSubmitted is called.
     */
    private boolean submitted;
    /**
     * Defaults to false until setChecked is called.
     */
    private boolean checked;
    /**
     * A separate id from homeWorkId; both stay null until their setters run.
     */
    private String homeworkCheckedID;
    /**
     * Stored as the string given; nothing here checks its value.
     */
    private String fileType;

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(String homeWorkId) {
        this.homeWorkId = homeWorkId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getHomeworkCheckedID() {
        return homeworkCheckedID;
    }

    public void setHomeworkCheckedID(String homeworkCheckedID) {
        this.homeworkCheckedID = homeworkCheckedID;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
