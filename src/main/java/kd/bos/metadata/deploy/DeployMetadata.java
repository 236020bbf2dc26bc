/*
 * A serializable deployment package holding design metadata objects plus id, business unit,
 * application, master id, version and language flags. Getters marked with property attributes
 * decide what DcxmlSerializer writes through DeployMetadataBinder. toDeployFile turns the whole
 * object into an XML DeployFile.
 */
package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcXMLWriter;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.AbstractDesignMeta;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 元数据发布实体
 */
@ScriptDeprecated
@SdkPublic
public class DeployMetadata {
	/**
	 * Shared binder handed out by getDCBinder; toDeployFile creates its own instance instead.
	 */
	private static final DeployMetadataBinder DEPLOY_METADATA_BINDER = new DeployMetadataBinder();
	/**
	 * The getter returns this live list, so callers add design metas to it directly before
	 * serializing.
	 */
	private List<AbstractDesignMeta> designMetas = new ArrayList<AbstractDesignMeta>();
	private String BOSVersion;

	private long version;
	private String id;
	private String bizunitId;
	private String bizappId;
	private String masterId;
	/**
	 * Starts true, matching the default declared on isMultilanguage.
	 */
	private boolean multilanguage = true;

	@SimplePropertyAttribute
	public String getBOSVersion() {
		// An unset version becomes "1.0" on first read, so serialized output always carries a
		// value.
		if (BOSVersion == null) {
			BOSVersion = "1.0";
		}
		return BOSVersion;
	}

	public void setBOSVersion(String bOSVersion) {
		BOSVersion = bOSVersion;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = AbstractDesignMeta.class)
	public List<AbstractDesignMeta> getDesignMetas() {
		return designMetas;
	}

	public static DcBinder getDCBinder() {
		return DEPLOY_METADATA_BINDER;
	}

	/**
	 * 将实体元数据序列化文件,返回DeployFile
	 * 
	 * @param fileName 文件名
	 * @return DeployFile
	 */
	public DeployFile toDeployFile(String fileName) {
		DcxmlSerializer serializer = new DcxmlSerializer(new DeployMetadataBinder());
		serializer.setIndent(true);
		serializer.setNewlines(true);
		DcXMLWriter.XMLWriterContext context = new DcXMLWriter.XMLWriterContext();
		// Property names from EntityMetadataUtil are added to the writer context as preserved
		// elements before serializing.
		context.getPreservedElements().addAll(EntityMetadataUtil.getPreservedPropertys());
		serializer.setXmlWriterContext(context);
		String fileContent = serializer.serializeToString(this, null);
		// Output must begin with the UTF-8 XML declaration; otherwise serialization is retried
		// once with the same serializer, and a second miss throws KDException.
		if (!fileContent.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
			fileContent = serializer.serializeToString(this, null);
			if (!fileContent.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
				throw new KDException(BosErrorCode.jSONParsing, new Object[]{ResManager.loadKDString("元数据序列化文件出现异常！", "DeployMetadata_0",
						"bos-metadata", new Object[0])});
			}
		}
		return new DeployFile(fileName, fileContent);
	}

	@SimplePropertyAttribute
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute
	public String getBizunitId() {
		return bizunitId;
	}

	public void setBizunitId(String bizunitId) {
		this.bizunitId = bizunitId;
	}

	@SimplePropertyAttribute
	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	/**
	 * Serialized under the name "Multilanguage", with "true" declared as its default value.
	 */
	@SimplePropertyAttribute(name = "Multilanguage")
	@DefaultValueAttribute("true")
	public boolean isMultilanguage() {
		return multilanguage;
	}

	public void setMultilanguage(boolean multilanguage) {
		this.multilanguage = multilanguage;
	}

	@SimplePropertyAttribute
	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	@SimplePropertyAttribute
	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

}
