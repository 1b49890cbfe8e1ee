package altedor.in.mhomework.models;

/** One day of a student's attendance: the date and its status. */
public class AttendanceModel {
    private String date;
    private String status;

    public AttendanceModel(String date, String status) {
        this.date = date;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
