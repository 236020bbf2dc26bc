// Stand-in for the platform's date-range editor: a FieldEdit over a start and an end date field, with its format.
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {
    private String startDateFieldKey;
    private String endDateFieldKey;
    private String advFormatString;

    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }

    public String getAdvFormatString() {
        return advFormatString;
    }

    public void setAdvFormatString(String advFormatString) {
        this.advFormatString = advFormatString;
    }
}
