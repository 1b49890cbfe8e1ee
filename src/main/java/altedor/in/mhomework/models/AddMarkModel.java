/*
 * Holds one student's row for mark entry: identifiers, a status string, a saved flag and four
 * pairs of maximum and obtained marks (obtain, practical, actual, oral). Every value is kept as a
 * String exactly as set, so nothing here checks that a mark is numeric or within its maximum. The
 * class only stores values through getters and setters and computes nothing.
 */
package altedor.in.mhomework.models;

public class AddMarkModel {
    private String scholarNo;
    private String studentName;
    private String StudentId;
    private String mautoId;
    private String statusType;
    /**
     * Starts false for a new instance and changes only through setSaved.
     */
    private boolean saved;

    /**
     * Each max/mark pair is independent; a caller comparing a mark with its maximum must parse
     * both strings itself.
     */
    private String maxObtain;
    private String obtainMark;

    private String maxPractical;
    private String practicalMark;

    private String maxActual;
    private String actualMark;

    private String maxOral;
    private String oralMark;


    public String getObtainMark() {
        return obtainMark;
    }

    public void setObtainMark(String obtainMark) {
        this.obtainMark = obtainMark;
    }

    public String getPracticalMark() {
        return practicalMark;
    }

    public void setPracticalMark(String practicalMark) {
        this.practicalMark = practicalMark;
    }

    public String getActualMark() {
        return actualMark;
    }

    public void setActualMark(String actualMark) {
        this.actualMark = actualMark;
    }

    public String getOralMark() {
        return oralMark;
    }

    public void setOralMark(String oralMark) {
        this.oralMark = oralMark;
    }

    /**
     * Declared after the mark accessors but an ordinary field like the rest; it stays null until
     * setRollNumber is called.
     */
    private String rollNumber;

    public String getRollNumber() {
        return rollNumber;
    }

    public void setRollNumber(String rollNumber) {
        this.rollNumber = rollNumber;
    }

    public String getScholarNo() {
        return scholarNo;
    }

    public void setScholarNo(String scholarNo) {
        this.scholarNo = scholarNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentId() {
        return StudentId;
    }

    /**
     * The field is spelt StudentId, so the parameter differs from it in case and does not shadow
     * it, which is why the assignment works without a this qualifier.
     */
    public void setStudentId(String studentId) {
        StudentId = studentId;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getMautoId() {
        return mautoId;
    }

    public void setMautoId(String mautoId) {
        this.mautoId = mautoId;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public String getMaxObtain() {
        return maxObtain;
    }

    public void setMaxObtain(String maxObtain) {
        this.maxObtain = maxObtain;
    }

    public String getMaxPractical() {
        return maxPractical;
    }

    public void setMaxPractical(String maxPractical) {
        this.maxPractical = maxPractical;
    }

    public String getMaxActual() {
        return maxActual;
    }

    public void setMaxActual(String maxActual) {
        this.maxActual = maxActual;
    }

    public String getMaxOral() {
        return maxOral;
    }

    public void setMaxOral(String maxOral) {
        this.maxOral = maxOral;
    }
}
