// Stand-in for the platform's region format kinds: date (1) and date-time (2) formats of date fields.
package kd.bos.entity.format;

public enum FormatTypes {
	Date(1), DateTime(2);

	private final int value;

	FormatTypes(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
