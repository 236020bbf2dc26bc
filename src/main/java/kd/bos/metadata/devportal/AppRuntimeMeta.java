/*
 * Runtime app record in T_META_APPRUNTIME, rebuilt from the app design on every app save: app id
 * (key), app number, order, cloud id and number, route, image, home form, open type, user scope,
 * org function, build time, JSON data, visibility and deploy status.
 */
package kd.bos.metadata.devportal;

import java.sql.Timestamp;
import java.sql.Types;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Maps the class to its table through the getter annotations below: each getter's alias names the
 * column and its dbType gives the JDBC type, while the private fields themselves carry no mapping.
 */
@DataEntityTypeAttribute(tableName = "T_META_APPRUNTIME", dbRouteKey = "sys.meta")
public class AppRuntimeMeta {
	private String id;
	private String appid;
	/**
	 * A primitive int, so a record whose order was never set holds 0 rather than null, unlike the
	 * nullable Short order of DesignAppMeta.
	 */
	private int seq;
	private String cloudid;
	private String cloudnum;
	private String dbroute;
	private String image;
	private String homeid;
	private String homenum;
	private String opentype;
	private String alluserapp;
	private String usertype;
	private String orgfunc;
	/**
	 * Typed as java.sql.Timestamp to match the TIMESTAMP column declared on getTimestamp, whereas
	 * DesignAppMeta keeps its TIMESTAMP columns in java.util.Date.
	 */
	private Timestamp timestamp;
	private String data;
	private String visible;
	private String deployStatus;

	/**
	 * The only property marked as primary key, so a runtime record is identified by id alone;
	 * appid is an ordinary column and may repeat as far as this mapping goes.
	 */
	@SimplePropertyAttribute(isPrimaryKey = true, alias = "FID", dbType = Types.VARCHAR)
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * FAPPID is a column apart from the key FID; AppRuntimeMetaL declares a column of the same
	 * name on its locale rows.
	 */
	@SimplePropertyAttribute(alias = "FAPPID", dbType = Types.VARCHAR)
	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	@SimplePropertyAttribute(alias = "FSEQ", dbType = Types.INTEGER)
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(alias = "FCLOUDID", dbType = Types.VARCHAR)
	public String getCloudid() {
		return cloudid;
	}

	public void setCloudid(String cloudid) {
		this.cloudid = cloudid;
	}

	@SimplePropertyAttribute(alias = "FCLOUDNUM", dbType = Types.VARCHAR)
	public String getCloudnum() {
		return cloudnum;
	}

	public void setCloudnum(String cloudnum) {
		this.cloudnum = cloudnum;
	}

	@SimplePropertyAttribute(alias = "FDBROUTE", dbType = Types.VARCHAR)
	public String getDbroute() {
		return dbroute;
	}

	public void setDbroute(String dbroute) {
		this.dbroute = dbroute;
	}

	@SimplePropertyAttribute(alias = "FIMAGE", dbType = Types.VARCHAR)
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	@SimplePropertyAttribute(alias = "FHOMEID", dbType = Types.VARCHAR)
	public String getHomeid() {
		return homeid;
	}

	public void setHomeid(String homeid) {
		this.homeid = homeid;
	}

	@SimplePropertyAttribute(alias = "FHOMENUM", dbType = Types.VARCHAR)
	public String getHomenum() {
		return homenum;
	}

	public void setHomenum(String homenum) {
		this.homenum = homenum;
	}

	@SimplePropertyAttribute(alias = "FOPENTYPE", dbType = Types.VARCHAR)
	public String getOpentype() {
		return opentype;
	}

	public void setOpentype(String opentype) {
		this.opentype = opentype;
	}

	@SimplePropertyAttribute(alias = "FALLUSERAPP", dbType = Types.VARCHAR)
	public String getAlluserapp() {
		return alluserapp;
	}

	public void setAlluserapp(String alluserapp) {
		this.alluserapp = alluserapp;
	}

	@SimplePropertyAttribute(alias = "FUSERTYPE", dbType = Types.VARCHAR)
	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	@SimplePropertyAttribute(alias = "FORGFUNC", dbType = Types.VARCHAR)
	public String getOrgfunc() {
		return orgfunc;
	}

	public void setOrgfunc(String orgfunc) {
		this.orgfunc = orgfunc;
	}

	@SimplePropertyAttribute(alias = "FTIMESTAMP", dbType = Types.TIMESTAMP)
	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The one NCLOB column of this record, so its text is not bounded by a VARCHAR length; every
	 * other string column here is VARCHAR.
	 */
	@SimplePropertyAttribute(alias = "FDATA", dbType = Types.NCLOB)
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@SimplePropertyAttribute(alias = "FVISIBLE", dbType = Types.VARCHAR)
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	/**
	 * Same column name, FDEPLOYSTATUS, as DesignAppMeta.getDeployStatus, but held in this table,
	 * so each record carries its own value.
	 */
	@SimplePropertyAttribute(alias = "FDEPLOYSTATUS", dbType = Types.VARCHAR)
	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}
}
