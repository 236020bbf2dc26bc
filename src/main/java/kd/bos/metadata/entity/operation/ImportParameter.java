/*
 * Import settings: a plugins list kept as JSON text and a list of pre-install files.
 * createEntityOperateParameter parses the plugins text into a list of maps and passes the files
 * list on. Each is included only when it has content, so with neither the map is empty.
 */
package kd.bos.metadata.entity.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class ImportParameter extends OperationParameter
{
	private String plugins;
	/**
	 * Starts empty, so getPreInsFiles returns a list until setPreInsFiles stores null.
	 */
	private List<ImportPreInsFile> preInsFiles = new ArrayList();

	public Map<String, Object> createEntityOperateParameter(EntityMetadata metadata)
	{
		Map para = new HashMap();

		if (StringUtils.isNotBlank(this.plugins)) {
			// The text is parsed on every call, not when set, and blank text adds no "plugins"
			// key.
			para.put("plugins", SerializationUtils.fromJsonStringToList(this.plugins, Map.class));
		}

		// The null check is needed because setPreInsFiles accepts null.
		if ((this.preInsFiles != null) && (!this.preInsFiles.isEmpty())) {
			// The list itself is put, not a copy, so later changes to preInsFiles show in the
			// returned map.
			para.put("preinsfiles", this.preInsFiles);
		}

		return para;
	}

	@SimplePropertyAttribute
	public String getPlugins() {
		return this.plugins;
	}

	public void setPlugins(String plugins) {
		this.plugins = plugins;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType=ImportPreInsFile.class)
	public List<ImportPreInsFile> getPreInsFiles() {
		return this.preInsFiles;
	}

	public void setPreInsFiles(List<ImportPreInsFile> preinsfiles) {
		this.preInsFiles = preinsfiles;
	}
}
