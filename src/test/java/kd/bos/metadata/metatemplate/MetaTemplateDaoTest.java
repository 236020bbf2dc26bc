/*
 * Exercises MetaTemplateDao against a booted metadata host: fragment XML is turned into designer
 * JSON and back, then template rows are seeded and queried by number and by ISV, favourited and
 * unfavourited through user config, and checked for permission. The first test boots the host and
 * converts XML; the second seeds T_BAS_METAFRAGTPL with SQL and registers a bill over that table
 * before counting by ISV. System properties set for the count are cleared in a finally block so
 * they cannot reach other tests.
 */
package kd.bos.metadata.metatemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.lang.Bills;
import kd.bos.permission.api.LocalPermissionService;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.userconfig.UserConfigQuery;

class MetaTemplateDaoTest {
    /**
     * Model type passed to every conversion call, and used as the model-type column value for two
     * of the seeded template rows.
     */
    static final String M = "BillFormModel";
    static final MetaTemplateDao DAO = MetaTemplateDao.getInstance();

    @Test
    @SuppressWarnings("unchecked")
    void fragmentXmlToDesignerJsonAndBack() {
        MetadataHost.boot();
        // A freshly booted host has an empty property config, so the trimmed value is the literal
        // "{}".
        assertEquals("{}", DAO.getMetaTemplatePropConfig().trim());
        String formXml = "<FormMetadata><Items><FieldAp><Id>fa1</Id><Key>ftext</Key><Name>文本</Name><FieldId>fd1</FieldId>"
                + "</FieldAp></Items></FormMetadata>";
        String entityXml = "<EntityMetadata><Items><TextField><Id>fd1</Id><Key>ftext</Key><Name>文本</Name></TextField>"
                + "</Items></EntityMetadata>";
        // The result carries three keys: formmeta and entitymeta as item arrays, and ui as the
        // single form item's object, whose Id is fa1.
        JSONObject json = JSON.parseObject(DAO.handlerV2FragmentData(formXml, entityXml, M));
        // Casting through Object reinterprets the JSONArray as a list of maps; a direct cast is
        // rejected by generics.
        List<Map<String, Object>> formItems = (List<Map<String, Object>>) (Object) json.getJSONArray("formmeta");
        assertEquals(1, formItems.size());
        assertEquals("FieldAp", formItems.get(0).get("_Type_"));
        // The conversion fills in a ParentId that the source XML never had.
        assertNotEquals(null, formItems.get(0).get("ParentId"));
        assertEquals("fa1", json.getJSONObject("ui").getString("Id"));
        List<Map<String, Object>> entityItems = (List<Map<String, Object>>) (Object) json.getJSONArray("entitymeta");
        assertEquals("TextField", entityItems.get(0).get("_Type_"));

        MetadataSerializer serializer = new MetadataSerializer(M);
        // Round trip: the rebuilt form XML must deserialize with the same serializer model and
        // keep the FieldId link fd1.
        FormMetadata form = (FormMetadata) serializer.deserializeFromXml(DAO.buildV2FormMetaXml(formItems, M), null);
        assertEquals("fd1", ((FieldAp) form.getItems().get(0)).getFieldId());
        assertTrue(DAO.buildV2EntityMetaXml(entityItems, M).contains("<TextField>"));

        // Empty form XML with null entity XML gives the literal "{}" rather than an error.
        assertEquals("{}", DAO.handlerV2FragmentData("", null, M));
        // Unparseable XML on either side also ends as an empty JSON object, not an exception.
        assertEquals(Map.of(), JSON.parseObject(DAO.handlerV2FragmentData("<FormMetadata>", "no xml", M)));
        assertEquals("", DAO.buildV2FormMetaXml(null, M));
    }

    @Test
    void templatesFavouritesAndPermission() {
        // Two rows belong to isvm with different model types and one to isvo, so each per-model
        // count for isvm can only be 1.
        Bills.sql("insert into T_BAS_METAFRAGTPL (FID, FNUMBER, FMODELTYPE, FISV) values ('xt1', 'tpl_xt1', 'BillFormModel', 'isvm'),"
                + " ('xt2', 'tpl_xt2', 'MobileBillFormModel', 'isvm'), ('xt3', 'tpl_xt3', 'BillFormModel', 'isvo')");
        assertEquals("xt2", DAO.getIdByNumber("tpl_xt2"));
        // An unknown number gives an empty string, not null.
        assertEquals("", DAO.getIdByNumber("tpl_none"));
        Bills.save(Bills.bill("xm29", "bos_metafragtpl", "T_BAS_METAFRAGTPL", "number:TextField:FNUMBER",
                "modelType:TextField:FMODELTYPE", "isv:TextField:FISV"));
        System.setProperty("isv.current", "isvm");
        try {
            assertEquals(1, DAO.getEnterPriceMetaFragCount("BillFormModel"));
            assertEquals(1, DAO.getEnterPriceMetaFragCount("MobileBillFormModel"));
            // An empty model type matches nothing and gives 0.
            assertEquals(0, DAO.getEnterPriceMetaFragCount(""));
            // Once the standard ISV equals the current one, the same query that returned 1 now
            // returns 0.
            System.setProperty("isv.standard", "isvm");
            assertEquals(0, DAO.getEnterPriceMetaFragCount("BillFormModel"));
        } finally {
            System.clearProperty("isv.current");
            System.clearProperty("isv.standard");
        }

        long user = RequestContext.get().getCurrUserId();
        assertTrue(DAO.collectMetaFrag("xt1"));
        String setting = new UserConfigQuery().getUserConfig("metafragtpl_xt1", user).getSetting();
        // Collecting again still succeeds and leaves the stored setting unchanged.
        assertTrue(DAO.collectMetaFrag("xt1"));
        assertEquals(setting, new UserConfigQuery().getUserConfig("metafragtpl_xt1", user).getSetting());
        assertEquals("1.0", JSON.parseObject(setting).getString("v"));
        assertTrue(DAO.unCollectMetaFrag("xt1"));
        // Uncollecting deletes the config entry outright, and a repeat uncollect still reports
        // true.
        assertEquals(null, new UserConfigQuery().getUserConfig("metafragtpl_xt1", user));
        assertTrue(DAO.unCollectMetaFrag("xt1"));

        // No grant exists yet, so the check fails until the local permission service grants this
        // user xp29 on bos_metafragtpl.
        assertFalse(DAO.hasMetaFragTplPermission("xp29"));
        ((LocalPermissionService) ServiceFactory.getService(PermissionService.class)).grant(user, "bos_metafragtpl", "xp29");
        assertTrue(DAO.hasMetaFragTplPermission("xp29"));
    }
}
