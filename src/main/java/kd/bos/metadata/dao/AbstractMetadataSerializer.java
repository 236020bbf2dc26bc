/*
 * Wraps the DcBinder-based JSON and XML serializers for metadata. Every method builds a fresh
 * serializer around the stored binder, so a subclass must call setBinder before use. The trim-text
 * flag and XML writer context set here are applied only by the four-argument buildDiffXml. Diff
 * XML is produced from metadata measured against baseMetadata, and deserialization applies the XML
 * or map on top of a base object.
 */
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DcXMLWriter;
import kd.bos.dataentity.serialization.DcxmlSerializer;

public abstract class AbstractMetadataSerializer {
	private DcBinder binder;
	private boolean ignoreTrimText;
	private DcXMLWriter.XMLWriterContext xmlWriterContext;

	public DcBinder getBinder() {
		return binder;
	}

	protected void setBinder(DcBinder binder) {
		this.binder = binder;
	}

	/**
	 * <p>生成差异xml时，是否忽略换行和空白符</p>
	 */
	public boolean isIgnoreTrimText(){
		return ignoreTrimText;
	}

	public void setIgnoreTrimText(boolean value){
		this.ignoreTrimText=value;
	}

	public DcXMLWriter.XMLWriterContext getXmlWriterContext() {
		return xmlWriterContext;
	}

	public void setXmlWriterContext(DcXMLWriter.XMLWriterContext value) {
		this.xmlWriterContext = value;
	}

	public Object deserializeFromMap(Map<String, Object> metaMap, Object baseObject) {
		// Builds the object by applying the map onto baseObject with the same binder used for XML.
		DcJsonSerializer ser = new DcJsonSerializer(binder);
		return ser.deserializeFromMap(metaMap, baseObject);
	}

	public Object deserializeFromXml(String xml, Object baseMetadata){
		// Uses isLocaleValueFull = false.
		return deserializeFromXml(xml, baseMetadata, false);
	}
	
    public String buildDiffXml(Object metadata, Object baseMetadata) {
    	
    	// Serializer defaults only: indent, newlines, ignoreTrimText and the writer context are
    	// not set in this overload.
    	DcxmlSerializer xmlSerializer = new DcxmlSerializer(binder);
    	return xmlSerializer.serializeToString(metadata, baseMetadata);  
	}
    
    public String buildDiffXml(Object metadata, Object baseMetadata,boolean onlyLocaleValue) {
    	// Delegates with isLocaleValueFull = false.
    	return buildDiffXml(metadata, baseMetadata, onlyLocaleValue, false);
    }
    
    public String buildDiffXml(Object metadata, Object baseMetadata,boolean onlyLocaleValue,boolean isLocaleValueFull) {
    	
    	DcxmlSerializer xmlSerializer = new DcxmlSerializer(binder);
    	
    	// Output is indented and split across lines, and takes this object's trim-text flag and
    	// writer context.
    	xmlSerializer.setOnlyLocaleVale(onlyLocaleValue);
    	xmlSerializer.setIndent(true);
    	xmlSerializer.setNewlines(true);
    	xmlSerializer.setIsLocaleValueFull(isLocaleValueFull);
    	xmlSerializer.setIgnoreTrimText(ignoreTrimText);
    	xmlSerializer.setXmlWriterContext(xmlWriterContext);
	
    	return xmlSerializer.serializeToString(metadata, baseMetadata);  
	}
    
    public Object deserializeFromXml(String xml, Object baseMetadata,boolean isLocaleValueFull){
		
		DcxmlSerializer xmlSerializer = new DcxmlSerializer(binder);
		
		// Only the locale flag is set; ignoreTrimText and the writer context do not affect
		// reading.
		xmlSerializer.setIsLocaleValueFull(isLocaleValueFull);
		
		return xmlSerializer.deserializeFromString(xml, baseMetadata);
	}
}
