/*
 * Reads saved bills back through MetaDataXmlReader and feeds the node to
 * DifferenceExtractionEntryBuilder to check the translatable texts it extracts. Every test runs
 * with zh_CN and en_US enabled, and the language list is reset to zh_CN after each. One test
 * checks resource ids, item types and per-language values; the other checks bundle rows keyed by
 * the app number, the development language, and its inheritance by an extension.
 */
package kd.bos.metadata.dao.multilang;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.lang.Bills;

class MetaDataXmlReaderTest {

    @BeforeEach
    void english() {
        Bills.languages("zh_CN", "en_US");
    }

    @AfterEach
    void chinese() {
        Bills.languages("zh_CN");
    }

    /**
     * Reads one form's metadata in both languages and checks that the tree holds only that form's
     * id before returning its node.
     */
    static MetaNode read(String id) {
        MetaDataXmlReader reader = new MetaDataXmlReader(id, OrmUtils.getDataEntityType(DesignFormMeta.class),
                List.of("zh_CN", "en_US"));
        reader.readData();
        assertEquals(Set.of(id), reader.getMetaTree().getNodeIds());
        return reader.getMetaNode();
    }

    /**
     * Gives field fa an en_US name so the English text can be found in the locale XML and the
     * extracted items.
     */
    static FormMetadata english(FormMetadata form) {
        form.getItemByKey("fa").getName().setItem("en_US", "Field A");
        return form;
    }

    @Test
    void translatableTextsOfEveryLanguageWithResourceIds() {
        Bills.save(english(Bills.bill("xb23", "kdt_xb23", "tk_xb23", "fa:TextField:FA", "entry:ent:tk_xb23e", "fe:TextField:FE")));
        MetaNode node = read("xb23");
        assertEquals("zh_CN", node.getLang());
        assertEquals("kdt_xb23", node.getName().get("zh_CN"));
        assertTrue(node.getLocaleXml().get("en_US").contains("Field A"));
        DifferenceExtractionEntryBuilder builder = new DifferenceExtractionEntryBuilder(node, "xb23", node.getModelType());
        builder.build();
        Map<String, LocalDetailItem> base = builder.getRes(builder.getPropertyDescList(), "zh_CN").stream()
                .collect(Collectors.toMap(LocalDetailItem::getId, i -> i));
        // The asserted ids show field fa under xb23a1, field fe under xb23a3 and the entry under
        // xb23ea2; the resource id prefixes the item id with the form id.
        assertEquals("xb23.xb23a1.Name", base.get("xb23a1.Name").getResid());
        assertEquals("FieldAp", base.get("xb23a1.Name").getItemtype());
        assertEquals("fe", base.get("xb23a3.Name").getValue().get("zh_CN"));
        assertEquals("EntryAp", base.get("xb23ea2.Name").getItemtype());
        // The multi-language list carries the en_US value set by english(), while the base list
        // holds the zh_CN text.
        List<LocalDetailItem> english = builder.getRes(builder.getMultiLangPropertyDescList(), "zh_CN");
        assertEquals("Field A", english.stream().filter(i -> "xb23a1.Name".equals(i.getId())).findFirst().get().getValue().get("en_US"));
        // Asked for en_US, the base list yields items whose value has an en_US key and no zh_CN
        // value.
        LocalDetailItem fromBundle = builder.getRes(builder.getPropertyDescList(), "en_US").get(0);
        assertNull(fromBundle.getValue().get("zh_CN"));
        assertTrue(fromBundle.getValue().containsKey("en_US"));
    }

    @Test
    void bundleFormsGiveTheirJsonTranslationsAndInheritTheDevelopmentLanguage() {
        // The app row gives the bundle key its app number, kdt_app23, which is checked in the
        // locale XML below.
        Bills.sql("insert into t_meta_bizapp (fid, fnumber, ftype) values ('xa23', 'kdt_app23', '0')");
        FormMetadata form = english(Bills.bill("xc23", "kdt_xc23", "tk_xc23", "fa:TextField:FA"));
        form.setBizappId("xa23");
        form.getEntityMetadata().setBizappId("xa23");
        Bills.save(form);
        DifferenceExtractionEntryBuilder builder = new DifferenceExtractionEntryBuilder(read("xc23"), "xc23", form.getModelType());
        builder.build();
        // the extraction asks the resource provider for the English texts, which it answers from the JSON row
        assertEquals("Field A", builder.getRes(builder.getPropertyDescList(), "en_US").stream()
                .filter(i -> "xc23a1.Name".equals(i.getId())).findFirst().get().getValue().get("en_US"));
        // With en_US as the development language, the reader reports en_US as the node language
        // instead of zh_CN.
        form.getRootAp().setDevLanguage("en_US");
        Bills.save(form);
        MetaNode node = read("xc23");
        assertEquals("kdt_app23", node.getBizAppNumber());
        assertEquals("en_US", node.getLang());
        // The bundle key is app number, form id and resource id joined by dots.
        assertTrue(node.getLocaleXml().get("en_US").contains("\"kdt_app23.xc23.xc23a1.Name\":\"Field A\""));
        // An extension of xc23 reports the same en_US language as its base.
        Bills.save(Bills.extension("xc23", "xd23", "isvx"));
        assertEquals("en_US", MetaDataXmlReader.getLangByID("xd23"));
    }
}
