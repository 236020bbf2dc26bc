/*
 * Design-time app record in T_META_BIZAPP: the base design columns plus the app's cloud, legacy
 * description, presentation and home-form settings, industry and reference app, dependencies,
 * deploy status, and creator and modifier stamps.
 */
package kd.bos.metadata.devportal;

import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.DesignMeta;

/**
 * Maps to the base table T_META_BIZAPP; AppDesignMetaReader also reads FID, FNUMBER and FTYPE,
 * which this class does not declare, by plain SQL under the table name UpgradeHelper.getTableName
 * gives for its group and strategy, so renaming a column has to be matched in those queries.
 */
@DataEntityTypeAttribute(tableName = "T_META_BIZAPP", dbRouteKey = "sys.meta")
public class DesignAppMeta extends DesignMeta {
	/**
	 * Fixed so the serialized form keeps the same identity as fields are added; under Java
	 * serialization, changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 2471906325718837063L;
	private String bizCloudID;
	private String description;
	private String allUserApp;
	private String backImage;
	private String dbRoute;
	private String dependency;
	private String dependencyID;
	/**
	 * Long rather than long, so an app with no industry stays null and is kept apart from 0 in the
	 * BIGINT column.
	 */
	private Long industryId;
	private String refAppId;
	private String deployStatus;
	private String helpURL;
	private String image;
	private String label;
	private String mainFormID;
	private String mainFormName;
	private String openType;
	/**
	 * Short fits the SMALLINT column declared on getSeq, holding -32768 to 32767, and stays null
	 * when unset, unlike the primitive int order of AppRuntimeMeta.
	 */
	private Short seq;
	private String simpleNumber;
	private String userType;
	private String orgFunc;
	private String visible;
	private String mainFormType;
	private String homeURL;
	/**
	 * modifier and creater are BIGINT values held in Long; their getters map them to FMODIFIERID
	 * and FCREATERID, so the property names differ from the column names.
	 */
	private Long modifier;
	/**
	 * java.util.Date for both TIMESTAMP columns of this class, whereas AppRuntimeMeta uses
	 * java.sql.Timestamp for its FTIMESTAMP.
	 */
	private Date modifyDate;
	private Long creater;
	private Date createDate;
	private String appVersion;

	/**
	 * Property bizCloudID maps to FBIZCLOUDID, while AppRuntimeMeta names its cloud column
	 * FCLOUDID.
	 */
	@SimplePropertyAttribute(alias = "FBIZCLOUDID", dbType = Types.VARCHAR)
	public String getBizCloudID() {
		return bizCloudID;
	}

	public void setBizCloudID(String bizCloudID) {
		this.bizCloudID = bizCloudID;
	}

	/**
	 * DesignAppMetaL maps a column of the same name, FDESCRIPTION, in T_META_BIZAPP_L for each
	 * locale; this one sits on the main row.
	 */
	@SimplePropertyAttribute(alias = "FDESCRIPTION", dbType = Types.NVARCHAR)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@SimplePropertyAttribute(alias = "FALLUSERAPP", dbType = Types.VARCHAR)
	public String getAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(String allUserApp) {
		this.allUserApp = allUserApp;
	}

	@SimplePropertyAttribute(alias = "FBACKIMAGE", dbType = Types.VARCHAR)
	public String getBackImage() {
		return backImage;
	}

	public void setBackImage(String backImage) {
		this.backImage = backImage;
	}

	@SimplePropertyAttribute(alias = "FDBROUTE", dbType = Types.VARCHAR)
	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	/**
	 * NVARCHAR, as are dependencyID, description, helpURL, label, mainFormName and homeURL; every
	 * other String column of this class is VARCHAR.
	 */
	@SimplePropertyAttribute(alias = "FDEPENDENCY", dbType = Types.NVARCHAR)
	public String getDependency() {
		return dependency;
	}

	public void setDependency(String dependency) {
		this.dependency = dependency;
	}

	@SimplePropertyAttribute(alias = "FDEPENDENCYID", dbType = Types.NVARCHAR)
	public String getDependencyID() {
		return dependencyID;
	}

	public void setDependencyID(String dependencyID) {
		this.dependencyID = dependencyID;
	}

	@SimplePropertyAttribute(alias = "FINDUSTRYID", dbType = Types.BIGINT)
	public Long getIndustryId() {
		return industryId;
	}

	public void setIndustryId(Long industryId) {
		this.industryId = industryId;
	}

	@SimplePropertyAttribute(alias = "FREFAPPID", dbType = Types.VARCHAR)
	public String getRefAppId() {
		return refAppId;
	}

	public void setRefAppId(String refAppId) {
		this.refAppId = refAppId;
	}

	/**
	 * deployStatus is mapped to FDEPLOYSTATUS both here and in T_META_APPRUNTIME, and each table
	 * keeps its own value.
	 */
	@SimplePropertyAttribute(alias = "FDEPLOYSTATUS", dbType = Types.VARCHAR)
	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}

	@SimplePropertyAttribute(alias = "FHELPURL", dbType = Types.NVARCHAR)
	public String getHelpURL() {
		return helpURL;
	}

	public void setHelpURL(String helpURL) {
		this.helpURL = helpURL;
	}

	@SimplePropertyAttribute(alias = "FIMAGE", dbType = Types.VARCHAR)
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@SimplePropertyAttribute(alias = "FLABEL", dbType = Types.NVARCHAR)
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * mainFormID, mainFormName and mainFormType are separate columns, and nothing in this class
	 * keeps them consistent with one another.
	 */
	@SimplePropertyAttribute(alias = "FMAINFORMID", dbType = Types.VARCHAR)
	public String getMainFormID() {
		return mainFormID;
	}

	public void setMainFormID(String mainFormID) {
		this.mainFormID = mainFormID;
	}

	@SimplePropertyAttribute(alias = "FMAINFORMNAME", dbType = Types.NVARCHAR)
	public String getMainFormName() {
		return mainFormName;
	}

	public void setMainFormName(String mainFormName) {
		this.mainFormName = mainFormName;
	}

	@SimplePropertyAttribute(alias = "FOPENTYPE", dbType = Types.VARCHAR)
	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	@SimplePropertyAttribute(alias = "FSEQ", dbType = Types.SMALLINT)
	public Short getSeq() {
		return seq;
	}

	public void setSeq(Short seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(alias = "FSIMPLENUMBER", dbType = Types.VARCHAR)
	public String getSimpleNumber() {
		return simpleNumber;
	}

	public void setSimpleNumber(String simpleNumber) {
		this.simpleNumber = simpleNumber;
	}

	@SimplePropertyAttribute(alias = "FUSERTYPE", dbType = Types.VARCHAR)
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	@SimplePropertyAttribute(alias = "FORGFUNC", dbType = Types.VARCHAR)
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	/**
	 * FVISIBLE is a VARCHAR string rather than a boolean, here as in AppRuntimeMeta, and this
	 * class sets no default for it.
	 */
	@SimplePropertyAttribute(alias = "FVISIBLE", dbType = Types.VARCHAR)
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute(alias = "FMAINFORMTYPE", dbType = Types.VARCHAR)
	public String getMainFormType() {
		return mainFormType;
	}

	public void setMainFormType(String mainFormType) {
		this.mainFormType = mainFormType;
	}

	@SimplePropertyAttribute(alias = "FHOMEURL", dbType = Types.NVARCHAR)
	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}

	@SimplePropertyAttribute(alias = "FMODIFIERID", dbType = Types.BIGINT)
	public Long getModifier() {
		return modifier;
	}

	public void setModifier(Long modifier) {
		this.modifier = modifier;
	}

	@SimplePropertyAttribute(alias = "FMODIFYDATE", dbType = Types.TIMESTAMP)
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	@SimplePropertyAttribute(alias = "FCREATERID", dbType = Types.BIGINT)
	public Long getCreater() {
		return creater;
	}

	public void setCreater(Long creater) {
		this.creater = creater;
	}

	@SimplePropertyAttribute(alias = "FCREATEDATE", dbType = Types.TIMESTAMP)
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * FAPPVERSION is a plain VARCHAR; this class neither parses nor compares the version string.
	 */
	@SimplePropertyAttribute(alias = "FAPPVERSION", dbType = Types.VARCHAR)
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
