// Stand-in for the platform's flex type: the form (entity number) that holds the flex values and the property shown for them.
package kd.bos.entity.flex;

public class FlexType {
	private String formNumber;
	private String displayProperty;

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getDisplayProperty() {
		return displayProperty;
	}

	public void setDisplayProperty(String displayProperty) {
		this.displayProperty = displayProperty;
	}
}
