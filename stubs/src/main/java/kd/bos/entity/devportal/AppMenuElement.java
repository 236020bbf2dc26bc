// Stand-in for the platform's menu of an app: the form it opens, its place in the menu tree and its texts.
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class AppMenuElement {
	private String id;
	private String number;
	private LocaleString name;
	private LocaleString caption;
	private LocaleString description;
	private String parentId;
	private Short seq;
	private String formId;
	private String formNumber;
	private String billTypeId;
	private String billTypeIds;
	private String menuType;
	private String linkUrl;
	private String openType;
	private String parameterType;
	private String parameter;
	private String permission;
	private String vectorImage;
	private String iconShortcut;
	private String visible;

	@SimplePropertyAttribute(name = "Id", isPrimaryKey = true)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Number")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute(name = "Name")
	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	@SimplePropertyAttribute(name = "Caption")
	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	@SimplePropertyAttribute(name = "Description")
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	@SimplePropertyAttribute(name = "ParentId")
	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	@SimplePropertyAttribute(name = "Seq")
	public Short getSeq() {
		return seq;
	}

	public void setSeq(Short seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "FormId")
	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	@SimplePropertyAttribute(name = "FormNumber")
	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	@SimplePropertyAttribute(name = "BillTypeId")
	public String getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(String billTypeId) {
		this.billTypeId = billTypeId;
	}

	@SimplePropertyAttribute(name = "BillTypeIds")
	public String getBillTypeIds() {
		return billTypeIds;
	}

	public void setBillTypeIds(String billTypeIds) {
		this.billTypeIds = billTypeIds;
	}

	@SimplePropertyAttribute(name = "MenuType")
	public String getMenuType() {
		return menuType;
	}

	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}

	@SimplePropertyAttribute(name = "LinkUrl")
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	@SimplePropertyAttribute(name = "OpenType")
	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	@SimplePropertyAttribute(name = "ParameterType")
	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	@SimplePropertyAttribute(name = "Parameter")
	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	@SimplePropertyAttribute(name = "Permission")
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	@SimplePropertyAttribute(name = "VectorImage")
	public String getVectorImage() {
		return vectorImage;
	}

	public void setVectorImage(String vectorImage) {
		this.vectorImage = vectorImage;
	}

	@SimplePropertyAttribute(name = "IconShortcut")
	public String getIconShortcut() {
		return iconShortcut;
	}

	public void setIconShortcut(String iconShortcut) {
		this.iconShortcut = iconShortcut;
	}

	@SimplePropertyAttribute(name = "Visible")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}
}
