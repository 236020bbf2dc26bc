// Stand-in for the platform's app settings element: names, images, home form, route, dependencies and deployment state of an app.
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class AppElement {
	private String id;
	private String number;
	private LocaleString name = new LocaleString();
	private LocaleString description = new LocaleString();
	private String simpleNumber;
	private String label;
	private Short seq;
	private String image;
	private String backImage;
	private String dbRoute;
	private String dependency;
	private String dependencyID;
	private Long industryId;
	private String refAppId;
	private String deployStatus;
	private String helpURL;
	private String homeURL;
	private String mainFormID;
	private String mainFormName;
	private String mainFormNumber;
	private String mainFormType;
	private String openType;
	private String allUserApp;
	private String userType;
	private String orgFunc;
	private String visible;
	private String version;

	@SimplePropertyAttribute(name = "Id")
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

	@SimplePropertyAttribute(name = "Description")
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	@SimplePropertyAttribute(name = "SimpleNumber")
	public String getSimpleNumber() {
		return simpleNumber;
	}

	public void setSimpleNumber(String simpleNumber) {
		this.simpleNumber = simpleNumber;
	}

	@SimplePropertyAttribute(name = "Label")
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@SimplePropertyAttribute(name = "Seq")
	public Short getSeq() {
		return seq;
	}

	public void setSeq(Short seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "Image")
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@SimplePropertyAttribute(name = "BackImage")
	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	@SimplePropertyAttribute(name = "DbRoute")
	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	@SimplePropertyAttribute(name = "Dependency")
	public String getDependency() {
		return dependency;
	}

	public void setDependency(String dependency) {
		this.dependency = dependency;
	}

	@SimplePropertyAttribute(name = "DependencyID")
	public String getDependencyID() {
		return dependencyID;
	}

	public void setDependencyID(String dependencyID) {
		this.dependencyID = dependencyID;
	}

	@SimplePropertyAttribute(name = "IndustryId")
	public Long getIndustryId() {
		return industryId;
	}

	public void setIndustryId(Long industryId) {
		this.industryId = industryId;
	}

	@SimplePropertyAttribute(name = "RefAppId")
	public String getRefAppId() {
		return refAppId;
	}

	public void setRefAppId(String refAppId) {
		this.refAppId = refAppId;
	}

	@SimplePropertyAttribute(name = "DeployStatus")
	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}

	@SimplePropertyAttribute(name = "HelpURL")
	public String getHelpURL() {
		return helpURL;
	}

	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	@SimplePropertyAttribute(name = "HomeURL")
	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}

	@SimplePropertyAttribute(name = "MainFormID")
	public String getMainFormID() {
		return mainFormID;
	}

	public void setMainFormID(String mainFormID) {
		this.mainFormID = mainFormID;
	}

	@SimplePropertyAttribute(name = "MainFormName")
	public String getMainFormName() {
		return mainFormName;
	}

	public void setMainFormName(String mainFormName) {
		this.mainFormName = mainFormName;
	}

	@SimplePropertyAttribute(name = "MainFormNumber")
	public String getMainFormNumber() {
		return mainFormNumber;
	}

	public void setMainFormNumber(String mainFormNumber) {
		this.mainFormNumber = mainFormNumber;
	}

	@SimplePropertyAttribute(name = "MainFormType")
	public String getMainFormType() {
		return mainFormType;
	}

	public void setMainFormType(String mainFormType) {
		this.mainFormType = mainFormType;
	}

	@SimplePropertyAttribute(name = "OpenType")
	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	@SimplePropertyAttribute(name = "AllUserApp")
	public String getAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(String allUserApp) {
		this.allUserApp = allUserApp;
	}

	@SimplePropertyAttribute(name = "UserType")
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@SimplePropertyAttribute(name = "OrgFunc")
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	@SimplePropertyAttribute(name = "Visible")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute(name = "Version")
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
