/*
 * Carries one fee line with its name, amount, adjustment, received, balance and total values, all
 * as Strings. The class only stores them; nothing here computes the balance or total from the
 * other fields, so whoever fills it must keep them consistent.
 */
package altedor.in.mhomework.models;

public class StudentFeeModel {

    private String feeName;
    private String feeAmount;
    private String feeAdjust;
    private String feeReceived;
    private String feeBalance;
    private String feeTotal;

    public String getFeeName() {
        return feeName;
    }

    public void setFeeName(String feeName) {
        this.feeName = feeName;
    }

    public String getFeeAmount() {
        return feeAmount;
    }

    public void setFeeAmount(String feeAmount) {
        this.feeAmount = feeAmount;
    }

    public String getFeeAdjust() {
        return feeAdjust;
    }

    public void setFeeAdjust(String feeAdjust) {
        this.feeAdjust = feeAdjust;
    }

    public String getFeeReceived() {
        return feeReceived;
    }

    public void setFeeReceived(String feeReceived) {
        this.feeReceived = feeReceived;
    }

    public String getFeeBalance() {
        return feeBalance;
    }

    public void setFeeBalance(String feeBalance) {
        this.feeBalance = feeBalance;
    }

    public String getFeeTotal() {
        return feeTotal;
    }

    public void setFeeTotal(String feeTotal) {
        this.feeTotal = feeTotal;
    }
}
