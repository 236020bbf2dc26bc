// Stand-in for the platform's date property: a date without time of day.
package kd.bos.entity.property;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateProp extends DateTimeProp {
	@Override
	public DateFormat getDateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	@Override
	public String getFilterControlType() {
		return "date";
	}
}
