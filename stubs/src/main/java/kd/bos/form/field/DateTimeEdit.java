// Stand-in for the platform's date-time editor: a FieldEdit bean with format, mask, range, related date and time-zone settings.
package kd.bos.form.field;

public class DateTimeEdit extends FieldEdit {
    private String displayFormatString;
    private String mask;
    private Boolean isStartDate;
    private String relatedDate;
    private String minDate;
    private String maxDate;
    private int timeZoneTransType;

    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public Boolean getIsStartDate() {
        return isStartDate;
    }

    public void setIsStartDate(Boolean isStartDate) {
        this.isStartDate = isStartDate;
    }

    public String getRelatedDate() {
        return relatedDate;
    }

    public void setRelatedDate(String relatedDate) {
        this.relatedDate = relatedDate;
    }

    public String getMinDate() {
        return minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }
}
