/*
 * One entry of a button's drop-down menu: id (primary key), key, caption and the operation it runs.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

/**
 * Plain bean whose getters carry SimplePropertyAttribute names, so each annotated getter and
 * setter pair is one serialized property: Id, Key, Name and OperationKey.
 */
@SdkPublic
public class DropdownItem {
	private String id;
	private String key;
	private LocaleString name;
	private String operationKey;

	/**
	 * Id is flagged as the primary key of the item; the other three properties are plain values.
	 */
	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Key")
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	/**
	 * Key of the operation the entry runs, held as a plain string and not looked up or checked
	 * here.
	 */
	@SimplePropertyAttribute(name = "OperationKey")
	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}
}
