/*
 * Wraps a MetadataSerializer for the "AppModel" type to turn app metadata into maps, diff XML or
 * JSON and back again. Diff and JSON forms are always built against a base metadata object, and
 * the same instance's binder drives both the XML and JSON paths.
 */
package kd.bos.metadata.devportal;

import java.util.Map;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class AppTemplate {

    private MetadataSerializer metaSerializer = null;

    public AppTemplate() {
        // Each template owns one serializer, whose binder is reused for every JSON conversion.
        this.metaSerializer = new MetadataSerializer("AppModel");
    }

    public AppMetadata CreateBlankAppMetadata() {
        // Returns a fresh AppMetadata with default values and no serializer involvement.
        return new AppMetadata();
    }

    public java.util.Map<String, Object> serializeToMap(AppMetadata meta) {
        return metaSerializer.serializeToMap(meta);
    }

    public AppMetadata deserializeFromMap(java.util.Map<String, Object> metaMap, Object baseObject) {
        return (AppMetadata) metaSerializer.deserializeFromMap(metaMap, baseObject);
    }

    /**
     * 以目标元数据为基准，构建目标元数据与源元数据的差异
     */
    public String buildDiffXml(AppMetadata metadata, AppMetadata baseMetadata, boolean onlyLocaleValue) {
        // The last argument is always true here, and onlyLocaleValue is passed straight through.
        return metaSerializer.buildDiffXml(metadata, baseMetadata, onlyLocaleValue, true);
    }

    /**
     * 根据差异串还原完整应用元数据
     */
    public AppMetadata getMetadata(String diffXml, AppMetadata baseMetadata) {
        // The result is the base metadata with the diff applied, cast to AppMetadata.
        return (AppMetadata) metaSerializer.deserializeFromXml(diffXml, baseMetadata, true);
    }

    public String serializeToJSONString(AppMetadata metadata, AppMetadata baseMetadata) {
        // Null metadata gives null instead of an empty string.
        if (metadata == null) {
            return null;
        }
        DcJsonSerializer jsonSerializer = new DcJsonSerializer(metaSerializer.getBinder());
        // Full locale values are written for both serialize and deserialize, so the two JSON
        // methods must stay paired.
        jsonSerializer.setIsLocaleValueFull(true);
        return jsonSerializer.serializeToString(metadata, baseMetadata);
    }

    public Object deserializeFromJSONString(String json, AppMetadata baseMetadata) {
        // Blank or null JSON gives null; the result is not cast, so callers cast it themselves.
        if (StringUtils.isBlank(json)) {
            return null;
        }
        DcJsonSerializer jsonSerializer = new DcJsonSerializer(metaSerializer.getBinder());
        jsonSerializer.setIsLocaleValueFull(true);
        return jsonSerializer.deserializeFromString(json, baseMetadata);
    }

}
