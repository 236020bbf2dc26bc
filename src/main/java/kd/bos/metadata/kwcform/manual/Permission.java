/*
 * Serializable permission settings: whether everyone is permitted, whether anonymous users are
 * allowed, an entity number, a permission item id and an app for the rights check. The names in
 * the attributes are the ones used when serializing, and both flags default to false.
 */
package kd.bos.metadata.kwcform.manual;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "permission")
public class Permission {

	private boolean permitAll;
	private boolean anonymousUser;
	private String entityNumber;
	private String permItemId;
	private String checkRightApp;

	/**
	 * Only the getters carry the property attributes; the setters are plain.
	 */
	@SimplePropertyAttribute(name = "permitAll")
	public boolean isPermitAll() {
		return this.permitAll;
	}

	public void setPermitAll(boolean permitAll) {
		this.permitAll = permitAll;
	}

	@SimplePropertyAttribute(name = "anonymousUser")
	public boolean isAnonymousUser() {
		return this.anonymousUser;
	}

	public void setAnonymousUser(boolean anonymousUser) {
		this.anonymousUser = anonymousUser;
	}

	@SimplePropertyAttribute(name = "entityNumber")
	public String getEntityNumber() {
		return this.entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	@SimplePropertyAttribute(name = "permItemId")
	public String getPermItemId() {
		return this.permItemId;
	}

	public void setPermItemId(String permItemId) {
		this.permItemId = permItemId;
	}

	@SimplePropertyAttribute(name = "checkRightApp")
	public String getCheckRightApp() {
		return this.checkRightApp;
	}

	public void setCheckRightApp(String checkRightApp) {
		this.checkRightApp = checkRightApp;
	}
}
