/*
 * Conversion rule design record in T_BOTP_CONVERTRULE, shaped like the write-back rule: the base
 * design columns (no number, no subsystem) plus the source and target entity numbers.
 */
package kd.bos.metadata.botp;

import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

@DataEntityTypeAttribute(tableName = "T_BOTP_CONVERTRULE", dbRouteKey = "sys.meta")
public class DesignConvertRuleMeta extends DesignMeta {
	private static final long serialVersionUID = 4705937161528960274L;
	private String sourceEntityNumber;
	private String targetEntityNumber;

	/**
	 * Marked isDbIgnore so that this table gets no number column; the getter still returns
	 * whatever value the base class holds, it is just not read from or written to
	 * T_BOTP_CONVERTRULE.
	 */
	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public String getNumber() {
		return super.getNumber();
	}

	/**
	 * The subsystem id is likewise kept on the object but has no column here.
	 */
	@SimplePropertyAttribute(isDbIgnore = true)
	@Override
	public Integer getSubSysId() {
		return super.getSubSysId();
	}

	/**
	 * The source and target entity numbers are the columns this record adds to the base design
	 * columns, both stored as VARCHAR.
	 */
	@SimplePropertyAttribute(alias = "FSourceEntityNumber", dbType = Types.VARCHAR)
	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	@SimplePropertyAttribute(alias = "FTargetEntityNumber", dbType = Types.VARCHAR)
	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}
}
