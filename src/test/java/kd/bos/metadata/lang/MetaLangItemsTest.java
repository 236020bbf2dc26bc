/*
 * Follows translated names from the designer's locale items to stored language rows and back. A
 * bill with a bizapp gets resource ids prefixed by the app number; the form converter writes the
 * translation, the saved row is read through MetadataDao and LangXmlToJson, and runtime reads
 * resolve English through the resource provider and terms. Without an app the ids are plain paths
 * and LangWriter fills, copies and prunes locales directly on the form. The last two tests cover
 * language rows of several extensions and LangResource's choice of file by the request language.
 * English is enabled before and reset after each test.
 */
package kd.bos.metadata.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.meta.resource.MetaLangResObject;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.dao.converter.FormMetadataConverter;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.rule.FormRuleActionType;

class MetaLangItemsTest {
    /**
     * The resource id of field fa's name: app number, bill id, control id "xb22a1" (first field
     * spec) and property Name.
     */
    static final String FA = "kdt_app22.xb22.xb22a1.Name";

    @BeforeEach
    void english() {
        Bills.languages("zh_CN", "en_US");
    }

    @AfterEach
    void chinese() {
        // Goes back to Chinese only, so tests elsewhere see a single enabled language.
        Bills.languages("zh_CN");
    }

    /** The translator's copy of the designer's locale items (as JSON), with an English text for one resource id. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> translate(Object items, String resId) {
        // A JSON round trip gives a plain map copy, so the form's own locale items are untouched;
        // under "form" each item maps a resource id to its locale texts.
        Map<String, Object> copy = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(items), Map.class);
        for (Map<String, Map<String, Object>> item : (List<Map<String, Map<String, Object>>>) copy.get("form")) {
            if (item.containsKey(resId)) {
                item.get(resId).put("en_US", "Field A");
            }
        }
        return copy;
    }

    @Test
    void translationsGoThroughBundleResourceIdsIntoJsonRowsAndBack() {
        // The app row lets resource ids start with the app number "kdt_app22".
        Bills.sql("insert into t_meta_bizapp (fid, fnumber, ftype) values ('xa22', 'kdt_app22', '0')");
        FormMetadata form = Bills.bill("xb22", "kdt_xb22", "tk_xb22", "fa:TextField:FA");
        form.setBizappId("xa22");
        form.getEntityMetadata().setBizappId("xa22");
        MetadataSerializer serializer = new MetadataSerializer("BillFormModel");
        Map<String, Object> content = new HashMap<>();
        content.put("formmeta", serializer.serializeToMap(form));
        content.put("entitymeta", serializer.serializeToMap(form.getEntityMetadata()));
        content.put("localeItems", translate(form.getLocaleItems(), FA));
        content.put("bizappid", "xa22");
        // The converter applies the locale items to the form it builds, which is how fa gets its
        // English name.
        FormMetadata converted = (FormMetadata) new FormMetadataConverter().convertTo(content);
        assertEquals("Field A", converted.getItemByKey("fa").getName().get("en_US"));
        assertEquals("kdt_xb22", converted.getName().get("en_US"));
        Bills.save(converted);

        // The English row is stored with locale "en_US_J" and holds JSON keyed by the full
        // resource id.
        String json = Bills.one("select fdata from t_meta_formdesign_l where fid = 'xb22' and flocaleid = 'en_US_J'");
        assertEquals("Field A", SerializationUtils.fromJsonString(json, Map.class).get(FA));
        LocaleString name = ((FormMetadata) MetadataDao.readMeta("xb22", MetaCategory.Form)).getItemByKey("fa").getName();
        assertEquals("Field A", name.get("en_US"));
        // The read name splits its resource id: the app number as res name, the rest as resource
        // id.
        assertEquals("kdt_app22", name.getResName());
        assertEquals("xb22.xb22a1.Name", name.getResourceId());
        Map<String, List<MetaLangResObject>> res = new LangXmlToJson().readLangXmlToJson("kdt_app22", "xb22", "en_US");
        // Two resource objects come back for the bill; the second carries the stored JSON
        // unchanged.
        assertEquals(2, res.get("xb22").size());
        assertEquals(json, res.get("xb22").get(1).getData());

        // at runtime the English text comes from the JSON row, through the resource provider
        LocaleString runtimeName = ((FormMetadata) MetadataDao.readRuntimeMeta("xb22", MetaCategory.Form)).getItemByKey("fa").getName();
        // The runtime name stores no English text itself; getItem reaches it through the resource
        // provider.
        assertNull(runtimeName.get("en_US"));
        assertEquals("Field A", runtimeName.getItem("en_US"));
        // a term replaces the English text at runtime and is kept by resource id
        Bills.sql("insert into T_META_FORMDESIGN_TERM (FPKID, FID, FLOCALEID, FDATA) values ('xt22', 'xb22', 'en_US', ?)",
                "{\"xb22a1.Name\":\"Term A\"}");
        FormMetadata runtime = (FormMetadata) MetadataDao.readRuntimeMeta("xb22", MetaCategory.Form);
        assertEquals("Term A", runtime.getItemByKey("fa").getName().get("en_US"));
        MetadataDao.rebuildRuntimeMetaById("xb22");
        assertEquals("{\"xb22.xb22a1.Name\":{\"en_US\":\"Term A\"}}",
                Bills.one("select fdata from t_meta_form where fid = 'xb22' and ftype = 18"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void withoutBundleIdsArePathsAndEachLanguageIsADiffXml() {
        FormMetadata form = Bills.bill("xc22", "kdt_xc22", "tk_xc22", "fa:TextField:FA", "entry:ent:tk_xc22e", "fe:TextField:FE");
        Map<String, Object> items = translate(form.getLocaleItems(), "xc22a1.Name");
        // With no bizapp the ids are bare paths, and entity items list fe under its field id
        // "xc22f3".
        assertTrue(((List<?>) items.get("entity")).contains(Map.of("xc22f3.Name", Map.of("zh_CN", "fe"))));
        LangWriter writer = new LangWriter(new MetadataSerializer("BillFormModel").getBinder(), form,
                (List<Map<String, Map<String, Object>>>) items.get("form"));
        writer.setLocaleValue(List.of("en_US"), true);
        // zh_TW is filled from zh_CN wherever it is empty, so fe gets "fe".
        writer.setNullLoaceValue("zh_TW", "zh_CN");
        assertEquals("Field A", form.getItemByKey("fa").getName().get("en_US"));
        assertEquals("fe", form.getItemByKey("fe").getName().get("zh_TW"));
        form.getItemByKey("fe").getName().setItem("en_US", "fe");
        // An English text equal to the zh_CN base, as just set on fe, is dropped, as the next
        // assertion shows.
        writer.restoreDiffValue("zh_CN", Set.of("en_US", "zh_CN"));
        assertNull(form.getItemByKey("fe").getName().get("en_US"));
        Bills.save(form);
        // Without an app the row is stored under plain "en_US".
        assertTrue(Bills.one("select fdata from t_meta_formdesign_l where fid = 'xc22' and flocaleid = 'en_US'").contains("Field A"));
        assertEquals("Field A", ((FormMetadata) MetadataDao.readMeta("xc22", MetaCategory.Form)).getItemByKey("fa").getName().get("en_US"));
    }

    @Test
    void everyExtensionKeepsItsOwnLanguageRow() {
        for (String ext : new String[] {"xd22x1", "xd22x2"}) {
            // Two extensions of xd22 each get their own English row, and reading by the base id
            // returns both, keyed by extension id.
            Bills.sql("insert into T_META_FORMDESIGN (FID, FTYPE, FMASTERID, FMODELTYPE) values (?, '2', 'xd22', 'BillFormModel')", ext);
            Bills.sql("insert into T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FDATA) values (?, ?, 'en_US', ?)",
                    ext + "l", ext, "{\"k\":\"" + ext + "\"}");
        }
        Map<String, List<MetaLangResObject>> res = new LangXmlToJson().readLangXmlToJson("kdt_app22", "xd22", "en_US");
        assertEquals("{\"k\":\"xd22x1\"}", res.get("xd22x1").get(0).getData());
        assertEquals("{\"k\":\"xd22x2\"}", res.get("xd22x2").get(0).getData());
    }

    @Test
    void languageFilesByTheCurrentLanguage() {
        assertEquals("锁定", LangResource.loadResourceByUrl(getClass().getResource("/lang/action.xml"), FormRuleActionType.class).getName());
        // A null URL gives a resource with no name rather than an error.
        assertNull(LangResource.loadResourceByUrl(null, FormRuleActionType.class).getName());
        RequestContext.get().setLang(Lang.en_US);
        try {
            // Under English the base file yields "Lock", while naming the English file directly
            // yields no name.
            assertEquals("Lock", LangResource.loadResourceByUrl(getClass().getResource("/lang/action.xml"), FormRuleActionType.class).getName());
            assertNull(LangResource.loadResourceByUrl(getClass().getResource("/lang/action.en_US.xml"), FormRuleActionType.class).getName());
        } finally {
            // Restores the Chinese request language even when an assertion fails.
            RequestContext.get().setLang(Lang.zh_CN);
        }
    }
}
