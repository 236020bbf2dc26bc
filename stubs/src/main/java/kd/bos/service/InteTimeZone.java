// Stand-in for the platform's time zone: the system time zone is this JVM's default; parsing and
// formatting use it.
package kd.bos.service;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class InteTimeZone {
    private final TimeZone timeZone;

    private InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone(TimeZone.getDefault());
    }

    public Date parse(String text, DateFormat format) throws ParseException {
        format.setTimeZone(timeZone);
        return format.parse(text);
    }

    public String format(Date date, DateFormat format) {
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public enum TransType {
        SysTimeZone(kd.bos.service.TransType.SYSTIMEZONE.getValue());

        private final int value;

        TransType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
