/*
 * Serializer of one model type: its binder works over the domain model of that type, so element
 * names, element types and inherit/ext flags follow the model definition. Like the readers it uses
 * MetadataDcXmlBinder (locale values stored per language id) unless the system property
 * kd.meta_multi_lang.static_resourcing.disable is true, which gives a plain DomainModelBinder.
 * Adds serializeToMap, the map form of the designer payload.
 */
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;

public class MetadataSerializer extends AbstractMetadataSerializer {

	public MetadataSerializer(String modelType) {
		DomainModelType domainModel = DomainModelType.getDomainModelType(modelType, false);
		if (Boolean.getBoolean("kd.meta_multi_lang.static_resourcing.disable")) {
			setBinder(new DomainModelBinder(domainModel));
		} else {
			setBinder(new MetadataDcXmlBinder(domainModel));
		}
	}

	/**
	 * The whole object as a map ("_Type_" holds the element name), locale values in the binder's
	 * language.
	 */
	public Map<String, Object> serializeToMap(Object metadata) {
		return new DcJsonSerializer(getBinder()).serializeToMap(metadata, null);
	}
}
