// Stand-in for the platform's rule trigger events: bit flags of the model events a form rule runs on.
package kd.bos.entity.datamodel;

public enum RaiseEventType {
	FieldChanged(0x01), Initialized(0x02), ItemAdded(0x04), ItemRemoved(0x08), ItemReset(0x10), Reset(0x20), SelectRowChanged(0x40),
	ItemAdding(0x80), AfterAdded(0x100), AfterFieldChanged(0x200);

	private final int value;

	RaiseEventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
