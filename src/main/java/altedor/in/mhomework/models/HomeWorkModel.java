/*
 * Holds one homework entry's id, subject, student name, given date and two flags as a plain bean
 * with getters and setters.
 */
package altedor.in.mhomework.models;

import java.io.Serializable;

/** A student's submitted homework, as the school's search lists it; passed between screens. */
public class HomeWorkModel implements Serializable {
    private String homeWorkId;
    private String subjectName;
    private String studentName;
    /**
     * Kept as the string it was given; nothing here parses or checks it as a date.
     */
    private String homeWorkGivenDate;
    /**
     * Defaults to false until setChecked changes it.
     */
    private boolean checked;
    /**
     * This class gives it a getter but no setter, so it keeps its default of false unless set
     * outside these methods.
     */
    private boolean submitted;

    public String getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(String homeWorkId) {
        this.homeWorkId = homeWorkId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getHomeWorkGivenDate() {
        return homeWorkGivenDate;
    }

    public void setHomeWorkGivenDate(String homeWorkGivenDate) {
        this.homeWorkGivenDate = homeWorkGivenDate;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSubmitted() {
        return submitted;
    }
}
