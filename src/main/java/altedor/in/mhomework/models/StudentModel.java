package altedor.in.mhomework.models;

/** A student in the notification screen's picker. */
public class StudentModel {
    private String id;
    private String name;
    private String schoolId;
    private String standard;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    /** The name is what a plain ArrayAdapter shows for it. */
    @Override
    public String toString() {
        return name;
    }
}
