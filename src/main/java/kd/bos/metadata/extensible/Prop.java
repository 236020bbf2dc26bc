/*
 * Holds an id, a number and a lock type as a serializable bean whose getters are annotated for
 * JSON under the names Id, LockType and Number and for the entity property system, with Id marked
 * as the primary key.
 */
package kd.bos.metadata.extensible;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class Prop implements Serializable {
	private static final long serialVersionUID = 2291843050622413656L;

	private String id;

	@JsonProperty("Id")
	@SimplePropertyAttribute(isPrimaryKey = true, name = "Id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Starts as ExtLockTypeEnum.lock, so a new instance reports that value until setLockType is
	 * called.
	 */
	private ExtLockTypeEnum extLockTypeEnum = ExtLockTypeEnum.lock;

	@JsonProperty("LockType")
	@SimplePropertyAttribute
	public ExtLockTypeEnum getLockType() {
		return extLockTypeEnum;
	}

	public void setLockType(ExtLockTypeEnum extLockTypeEnum) {
		this.extLockTypeEnum = extLockTypeEnum;
	}

	private String number;

	@JsonProperty("Number")
	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
