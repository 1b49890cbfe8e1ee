/*
 * Holds one alert's id, title, subtitle, received time and read flag as a plain bean that Home
 * fills field by field from a JSON row.
 */
package altedor.in.mhomework.models;

import java.io.Serializable;

/** One alert row; Serializable because Home hands the list to Alerts in an intent. */
public class AlertsModel implements Serializable {
    /**
     * Set from the row's "ID" but has no getter in this class.
     */
    private String id;
    private String alertTitle;
    private String alertSubTitle;
    private String timeReceived;
    /**
     * Defaults to false, and Home never sets it, so alerts built there start unread.
     */
    private boolean readStatus;

    public void setID(String id) {
        this.id = id;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertSubTitle() {
        return alertSubTitle;
    }

    public void setAlertSubTitle(String alertSubTitle) {
        this.alertSubTitle = alertSubTitle;
    }

    public String getTimeReceived() {
        return timeReceived;
    }

    public void setTimeReceived(String timeReceived) {
        this.timeReceived = timeReceived;
    }

    public boolean isReadStatus() {
        return readStatus;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }
}
