/*
 * Models a KWC page as a list of regions holding controls, serialized to and from XML through the
 * KWCFormModel domain model. buildSimpleMetadata produces a Page from form metadata via
 * MetaToPage, and buildFullMetadata goes the other way via PageToMeta against a given form. name
 * is the page's primary key.
 */
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.form.FormMetadata;

/**
 * 页面
 * 
 */
public class Page
{
	/**
	 * The region name given to controls that have no Region custom property during conversion from
	 * metadata.
	 */
	public static final String DEF_RGION_KEY = "region1";

	private String name;
	private LocaleString masterLabel;
	/**
	 * Set only for forms with dev type 2, to the master form's number; otherwise null.
	 */
	private String parent;
	private String template;
	private List<Region> regions = new ArrayList<Region>(1);

	private String app;
	/**
	 * MetaToPage never sets bizUnit or enablePermissionControl, so pages built from metadata keep
	 * null and false here.
	 */
	private String bizUnit;
	private String isv;
	private boolean enableExtend;

	private boolean enablePermissionControl;

	private int version;

	@SimplePropertyAttribute(isPrimaryKey = true, name = "name")
	public String getName() {
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@SimplePropertyAttribute(name = "masterLabel")
	public LocaleString getMasterLabel()
	{
		return this.masterLabel;
	}

	public void setMasterLabel(LocaleString masterLabel)
	{
		this.masterLabel = masterLabel;
	}

	@SimplePropertyAttribute(name = "parent")
	public String getParent()
	{
		return this.parent;
	}

	public void setParent(String parent)
	{
		this.parent = parent;
	}

	@SimplePropertyAttribute(name = "template")
	public String getTemplate()
	{
		return this.template;
	}

	public void setTemplate(String template)
	{
		this.template = template;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Region.class, name = "regions")
	public List<Region> getRegions()
	{
		return this.regions;
	}

	public void setRegions(List<Region> regions)
	{
		this.regions = regions;
	}

	@SimplePropertyAttribute(name = "app")
	public String getApp()
	{
		return this.app;
	}

	public void setApp(String app)
	{
		this.app = app;
	}

	@SimplePropertyAttribute(name = "bizUnit")
	public String getBizUnit()
	{
		return this.bizUnit;
	}

	public void setBizUnit(String bizUnit)
	{
		this.bizUnit = bizUnit;
	}

	@SimplePropertyAttribute(name = "isv")
	public String getIsv()
	{
		return this.isv;
	}

	public void setIsv(String isv)
	{
		this.isv = isv;
	}

	@SimplePropertyAttribute(name = "enableExtend")
	public boolean isEnableExtend()
	{
		return this.enableExtend;
	}

	public void setEnableExtend(boolean enableExtend)
	{
		this.enableExtend = enableExtend;
	}

	@SimplePropertyAttribute(name = "enablePermissionControl")
	public boolean isEnablePermissionControl()
	{
		return this.enablePermissionControl;
	}

	public void setEnablePermissionControl(boolean enablePermissionControl)
	{
		this.enablePermissionControl = enablePermissionControl;
	}

	@SimplePropertyAttribute(name = "version")
	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public FormMetadata buildFullMetadata(FormMetadata formMeta)
	{
		// The conversion is handed entirely to PageToMeta, using this page and the supplied form.
		PageToMeta pageToMeta = new PageToMeta(this, formMeta);
		return pageToMeta.toMeta();
	}

	/**
	 * Returns null when the form's root layout node is not a KWCFormAp, and throws
	 * IllegalArgumentException when formMeta or its root is null.
	 */
	public static Page buildSimpleMetadata(FormMetadata formMeta) {
		MetaToPage metaToPage = new MetaToPage(formMeta);

		return metaToPage.toPage();
	}

	public static Page fromXML(String xml)
	{
		// A new binder and serializer are built on every call, so fromXML and toXML share no
		// state; a document whose root binds to a type other than Page fails the cast.
		DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType("KWCFormModel", false));
		DcxmlSerializer serXml = new DcxmlSerializer(binder);
		return (Page) serXml.deserializeFromString(xml, null);
	}

	public String toXML()
	{
		DomainModelBinder binder = new DomainModelBinder(DomainModelType.getDomainModelType("KWCFormModel", false));
		DcxmlSerializer serXml = new DcxmlSerializer(binder);
		// Newlines and indentation make the XML output readable.
		serXml.setNewlines(true);
		serXml.setIndent(true);
		return serXml.serializeToString(this, null);
	}
}
