/*
 * Converts a content map into AbstractMetadata. It reads "formmeta", builds a MetadataSerializer
 * for its ModelType, and deserializes with the request language as the binder locale. It then
 * restores the other languages from "localeItems" and sets the business app id. The serializer
 * field is replaced on every convertTo call and is read by subclasses and restoreLang, so
 * restoreLang needs convertTo to have run first. setRestoreDiffLang chooses how properties lacking
 * a translation are filled.
 */
package kd.bos.metadata.dao.converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.lang.LangWriter;
import kd.bos.service.ServiceFactory;

public abstract class MetadataConverter implements IMetadataConverter {
    private static final String ZH_CN = "zh_CN";
    private static final Log logger = LogFactory.getLog(MetadataConverter.class);
    protected MetadataSerializer serializer;
    private boolean restoreWithDiff = false;
    
    public void setRestoreDiffLang(boolean restoreWithDiff) {
        this.restoreWithDiff = restoreWithDiff;
    }
    
    @Override
    public AbstractMetadata convertTo(Map<String, Object> content) {
        // "formmeta" must be present; a missing map fails on the next line.
        Map<String, Object> formMeta =  (Map<String, Object>) content.get("formmeta");
        String modelType = (String) formMeta.get("ModelType");
        String bizappid = (String) content.get("bizappid");
        Integer subSystemId = (Integer) content.get("subSystem");
        subSystemId = subSystemId == null ? Integer.valueOf(1) : subSystemId;
        serializer = new MetadataSerializer(modelType);
        if( serializer.getBinder() instanceof DomainModelBinder ) {
            ((DomainModelBinder) serializer.getBinder()).setInheritFix(true);
        }
        // The content's "language" becomes the binder locale, so plain strings in formMeta are
        // read as that language.
        String defaultLCid =getLang(content);
        serializer.getBinder().setLCId(defaultLCid);
        AbstractMetadata metadata = (AbstractMetadata) serializer.deserializeFromMap(formMeta,  null);
        //国际化处理
        Map<String, Object>  localeItems = (Map<String, Object>) content.get("localeItems");
        if(localeItems != null ) {
            List<Map<String, Map<String, Object>>> formlocaleItems = (List<Map<String, Map<String, Object>>>) localeItems.get("form");
            // The default language is passed as excluded because deserialization already filled
            // it.
            restoreLang(metadata, formlocaleItems, defaultLCid);
        }
        metadata.setBizappId(bizappid);
        return metadata;
    }
    
    @Override
    public String getLang(Map<String, Object> content) {
        String lang = (String) content.get("language");
        // A blank or missing language falls back to zh_CN.
        if(StringUtils.isBlank(lang)) {
            lang = ZH_CN;
        }
        return lang;
    }
    
    /**
     * Writes localeItems values for each enabled language except excludeLang, then fills gaps from
     * zh_CN.
     */
    protected void restoreLang(AbstractMetadata metadata, List<Map<String, Map<String, Object>>> localeItems, String excludeLang) {
        LangWriter writer = new LangWriter(serializer.getBinder(), metadata, localeItems);
        List<String> langs = new ArrayList<>();
        IInteService inteService = ServiceFactory.getService(IInteService.class);
        List<String> designerLangs = new ArrayList<>();
        List<EnabledLang> languages = inteService.getEnabledLang();
        // Enabled languages come from the IInteService; entries with a blank number are dropped.
        if(null != languages && !languages.isEmpty()) {
            for (EnabledLang lang : languages) {
                if(StringUtils.isNotBlank(lang.getNumber())) {
                    designerLangs.add(lang.getNumber());
                }
            }
        }
        // With no enabled languages the fallback is zh_CN, zh_TW and en_US; with excludeLang
        // zh_CN, values are then written for zh_TW and en_US only.
        if( null == designerLangs || designerLangs.isEmpty()) {
            designerLangs = new ArrayList<>(Arrays.asList(new String[]{ZH_CN,"zh_TW","en_US"}));
        }
        for( String dlang : designerLangs) {
            if(!dlang.equals(excludeLang)) {
                langs.add(dlang);
            }
        }
        writer.setLocaleValue(langs, true);
        // Default mode: each non-zh_CN language copies the zh_CN value into properties it has no
        // value for.
        if(!restoreWithDiff) {
            //将无国际化的属性赋值为母语中的值
            for( String dlang : designerLangs) {
                if(!ZH_CN.equals(dlang) ) {
                    //将无国际化的属性赋值为母语中的值
                    writer.setNullLoaceValue(dlang, ZH_CN);
                }
            }
        }else {
            //将无国际化的属性赋值为母语中的值
            designerLangs.remove("zh_TW");
            writer.restoreDiffValue(ZH_CN, new HashSet<String>(designerLangs));
        }
    }
}
