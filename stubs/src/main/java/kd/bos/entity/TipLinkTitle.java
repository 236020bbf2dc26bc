// Stand-in for the platform's link title of field tips: an id and a text.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class TipLinkTitle {
	private String id;
	private LocaleString title;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Title")
	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}
}
