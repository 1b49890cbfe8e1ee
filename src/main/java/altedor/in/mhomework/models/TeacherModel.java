/*
 * Holds one teacher entry, a serial-number string, staff identifier and display name, each a plain
 * String with a getter and setter and no checks.
 */
package altedor.in.mhomework.models;

public class TeacherModel {
    private String srNo;
    private String staffId;
    private String teacherName;

    public String getSrNo() {
        return srNo;
    }

    public void setSrNo(String srNo) {
        this.srNo = srNo;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
