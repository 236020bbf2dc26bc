/*
 * Describes a script controller bound to an application, and serializes it to and from XML with a
 * binder built from the Controller, Method and Permission types. The build methods derive the
 * script's location: buildScriptModule reads the app's business cloud number from cached metadata,
 * and buildScriptClassName joins that module with the lowercased, app-prefixed .ts file name. name
 * is the primary key in the serialized form.
 */
package kd.bos.metadata.kwcform.manual;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * 控制器 
 * 
 */
public class Controller {
	
	/**
	 * 文件路径分隔符
	 */
	private final static String FILE_SPLIT = "/";
	private String name;
	private String isv;
	private String app;
	/**
	 * Defaults to 1 when no version is set or deserialized.
	 */
	private int version = 1;
	private String url;

	private String scriptFile;
	
	private List<Method> methods = new ArrayList<Method>(1);

	@SimplePropertyAttribute(isPrimaryKey = true, name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@SimplePropertyAttribute(name = "isv")
	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	@SimplePropertyAttribute(name = "app")
	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	@SimplePropertyAttribute(name = "version")
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	@SimplePropertyAttribute(name = "url")
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@SimplePropertyAttribute(name = "scriptFile")
	public String getScriptFile() {
		return scriptFile;
	}

	public void setScriptFile(String scriptFile) {
		this.scriptFile = scriptFile;
	}

	@CollectionPropertyAttribute(name = "methods", collectionItemPropertyType = Method.class)
	public List<Method> getMethods() {
		return methods;
	}

	public void setMethods(List<Method> methods) {
		this.methods = methods;
	}

	/**
	 * Joins four fields with hyphens, e.g. isv kd, app ar, name list and version 1 give
	 * kd-ar-list-1; null fields appear as null.
	 */
	public String buildFullNameAndVersion() {
		return String.format("%s-%s-%s-%s", isv, app, name, version);
	}
	
	/**
	 * 构建完整类名
	 */
	public String buildScriptClassName() {
		// Example: product cosmic, cloud fi, app ar and script file Main give
		// @cosmic/fi/ar/main.ts.
		String module = buildScriptModule();
		
		String scriptFileNameWithApp = buildScriptFileNameWithApp();
		
		return module + FILE_SPLIT + scriptFileNameWithApp;
	}
	
	public String buildScriptModule() {
		/**
		 * 产品线默认为cosmic
		 */
		String productPrefix = System.getProperty("kingscript.product.module", "cosmic");
		// Needs a valid app number; when no app row or cloud is found this is null, and string
		// concatenation makes the module @cosmic/null.
		String bizCloudNumber = readCloudNumber();
		return "@" + productPrefix + FILE_SPLIT + bizCloudNumber; 
	}
	
	/**
	 * 返回带应用前缀的脚本文件名
	 */
	public String buildScriptFileNameWithApp() {
		
		String fullScriptPath = getApp() + FILE_SPLIT + getScriptFile();
		// The suffix test is case-sensitive and runs before lowercasing, so Main.TS becomes
		// main.ts.ts.
		if (!fullScriptPath.endsWith(".ts")) {
			fullScriptPath += ".ts";
		}
		
		/**
		 * 脚本文件名一律小写
		 */
		return fullScriptPath.toLowerCase(Locale.ENGLISH);
	}
	
	/**
	 * 读取应用所属云
	 */
	private String readCloudNumber() {
		// Loads only the bizcloud field of bos_devportal_bizapp, filtered by app number; if
		// several rows match, the first one returned is used.
		Set<String> selectFields = new HashSet<String>(1);
		selectFields.add("bizcloud");
		
		QFilter qFilter = new QFilter("number", "=", getApp());
		
		DynamicObjectType dt = EntityMetadataCache.getSubDataEntityType("bos_devportal_bizapp",
				selectFields);
		
		Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(dt, new QFilter[] { qFilter });
		
		if(objs == null || objs.isEmpty()) {
			return null;
		}
		DynamicObject obj = objs.values().iterator().next();
		
		// bizcloud is a reference object, and its number becomes the cloud segment of the module
		// path.
		DynamicObject bizCloud = obj.getDynamicObject("bizcloud");
		return bizCloud == null ? null : bizCloud.getString("number");
	}
	
	@Override
	public String toString() {
		return String.format("{isv:%s, app:%s, name:%s, version:%s, scriptPath:%s, url:%s}",
				isv, app, name, version, scriptFile, url);
	}
	
	/**
	 * 从xml反序列化
	 */
	public static Controller fromXML(String xml) {
		// Each call builds a fresh serializer, so calls share no serializer state.
		DcxmlSerializer serXml = getDcxmlSerializer();
		return (Controller)serXml.deserializeFromString(xml, null);
	}
	
	/**
	 * 序列化成xml
	 */
	public String toXML() {
		DcxmlSerializer serXml = getDcxmlSerializer();
		serXml.setNewlines(true);
		serXml.setIndent(true);
		return serXml.serializeToString(this, null);
	}
	
	private static DcxmlSerializer getDcxmlSerializer() {
		
		List<IDataEntityType> list = new ArrayList<IDataEntityType>(1);
		// The binder is built from these three entity types, so Controller, its Method items and
		// Permission objects are the types it can bind.
		list.add(DataEntityType.getDataEntityType(Controller.class));
		list.add(DataEntityType.getDataEntityType(Method.class));
		list.add(DataEntityType.getDataEntityType(Permission.class));
		
		ListDcxmlBinder binder = new ListDcxmlBinder(false, list);
		DcxmlSerializer ser = new DcxmlSerializer(binder);
		
		ser.setIndent(true);
		ser.setNewlines(true);
		return ser;
	}
}
