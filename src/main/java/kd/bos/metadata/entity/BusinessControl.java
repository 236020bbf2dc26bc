/*
 * Holds per-bill business switches as plain booleans, each exposed through a named simple property
 * so it is stored under that name. Barcode, bill type, business link, voucher, advanced search and
 * batch print start off, while light analysis and data import start on. Where a getter carries a
 * DefaultValueAttribute, its value matches the field's initializer.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.AbstractElement;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 实体单据业务控制元数据。
 */
@ScriptDeprecated
@SdkPublic
public class BusinessControl extends AbstractElement {

	private boolean codeNumber = false; // 是否使用条码

    private boolean billType = false; // 单据类型

	private boolean botp = false; // 是否业务关联

    private boolean voucher = false; // 是否生成凭证

	private boolean noSearchEnabled = false; // 是否高级搜索

	/**
	 * Starts true; its getter isQingAnalysis and setter setQingAnalysis are tied to the stored
	 * name "IsQingAnalysis" by the annotation.
	 */
	private boolean isQingAnalysis = true; // 是否启用轻分析

	/**
	 * Starts true, matching the "true" default declared on its getter.
	 */
	private boolean enableImport = true; // 是否启用数据导入

	private boolean isprint = false; //是否支持批量打印

	@SimplePropertyAttribute(name = "CodeNumber")
	public boolean isCodeNumber() {
		return codeNumber;
	}

	public void setCodeNumber(boolean codeNumber) {
		this.codeNumber = codeNumber;
	}

	@SimplePropertyAttribute(name = "BillType")
    public boolean isBillType() {
        return billType;
    }

    public void setBillType(boolean billType) {
        this.billType = billType;
    }

	@SimplePropertyAttribute(name = "BOTP")
	public boolean isBotp() {
		return botp;
	}

	public void setBotp(boolean botp) {
		this.botp = botp;
	}

	@SimplePropertyAttribute(name = "Voucher")
    public boolean isVoucher() {
        return voucher;
    }

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }

	@SimplePropertyAttribute(name = "NoSearchEnabled")
	@DefaultValueAttribute("false")
	public boolean isNoSearchEnabled() {
		return noSearchEnabled;
	}
	
	public void setNoSearchEnabled(boolean noSearchEnabled) {
        this.noSearchEnabled = noSearchEnabled;
    }
	
	@SimplePropertyAttribute(name = "IsQingAnalysis")
	@DefaultValueAttribute("true")
	public boolean isQingAnalysis() {
		return isQingAnalysis;
	}

	public void setQingAnalysis(boolean isQingAnalysis) {
		this.isQingAnalysis = isQingAnalysis;
	}

	@SimplePropertyAttribute(name = "EnableImport")
	@DefaultValueAttribute("true")
	public boolean isEnableImport() {
		return enableImport;
	}

	public void setEnableImport(boolean enableImport) {
		this.enableImport = enableImport;
	}

	/**
	 * The getter isIsprint is stored under the property name "IsPrint", with a declared default of
	 * false that matches the field.
	 */
	@SimplePropertyAttribute(name = "IsPrint")
	@DefaultValueAttribute("false")
	public boolean isIsprint() {
		return isprint;
	}

	/**
	 * @param isprint 是否启用批量打印
	 */
	public void setIsprint(boolean isprint) {
		this.isprint = isprint;
	}
}
