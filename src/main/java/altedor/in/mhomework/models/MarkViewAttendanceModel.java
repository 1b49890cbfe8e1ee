/*
 * Holds one student's row for marking attendance: id, roll and registration numbers, name, mobile
 * number and a present flag, all set one by one through setters.
 */
package altedor.in.mhomework.models;

/** One student's row when attendance is marked: who it is and whether present. */
public class MarkViewAttendanceModel {
    private String studentId;
    /**
     * Roll and registration numbers are kept as strings, so any leading zeros survive as given.
     */
    private String rollNo;
    private String regNo;
    private String studentName;
    /**
     * Defaults to false, so a new row counts as absent until setPresent(true) is called.
     */
    private boolean present;
    private String mobNumber;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getRollNo() {
        return rollNo;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public String getMobNumber() {
        return mobNumber;
    }

    public void setMobNumber(String mobNumber) {
        this.mobNumber = mobNumber;
    }
}
