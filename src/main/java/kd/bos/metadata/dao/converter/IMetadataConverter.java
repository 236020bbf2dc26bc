/*
 * Contract for turning a stored content map into AbstractMetadata, plus a default language and a
 * helper that rebuilds design metadata for a given language.
 */
package kd.bos.metadata.dao.converter;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public interface IMetadataConverter {
    public AbstractMetadata convertTo(Map<String, Object> content);
    
    default String getLang(Map<String, Object> formMeta) {
        return "zh_CN";
    }
    
    default Map<String, Object> convertLang(Map<String, Object> formMeta, String lang) {
        AbstractMetadata formMetadata = convertTo(formMeta);
        return formMetadata.buildDesignMeta(lang);
    }
}
