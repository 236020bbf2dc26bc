/*
 * Tests the KWC page description, Page, in both directions: buildSimpleMetadata turns a form into
 * regions of typed controls, toXML/fromXML round-trip it, and buildFullMetadata makes a form and
 * entity again, new or on top of an existing form. The form helper supplies a root plus two schema
 * controls, one declared by the chart model file and one with no element type. Later tests cover
 * key generation for controls, app and permission lookup through T_META_BIZAPP, rejection of
 * untyped controls and the script path of a Controller. Each test boots MetadataHost first.
 */
package kd.bos.metadata.kwcform.manual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.exception.KDBizException;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.DesignerData;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.define.DomainModelTypeFactoryExt;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.kwcform.KWCControlAp;
import kd.bos.metadata.kwcform.KWCFormAp;

class PageTest {

    /** Registers the custom control kd/bos/chart (properties series, stacked, axis) with the KWC form model. */
    public static class ChartControl implements DomainModelTypeFactoryExt {
        /**
         * The chart model file is looked up on the test classpath; getResource gives null if it is
         * absent.
         */
        public List<URL> getExtendsModelFiles() {
            return List.of(PageTest.class.getResource("/kwc-chart-model.xml"));
        }
    }

    /**
     * Control name and key are both the given key, the parent is always the page root "j34K", and
     * the schema info carries isv "kd", module "bos" and the given schema id.
     */
    static KWCControlAp control(String id, String key, String schema) {
        KWCControlAp ap = DesignerData.el(new KWCControlAp(), id, key, key, "j34K");
        CtlSchemaInfo info = new CtlSchemaInfo();
        info.setIsvId("kd");
        info.setModuleId("bos");
        info.setSchemaId(schema);
        ap.setCtlSchemaInfo(info);
        return ap;
    }

    /**
     * The chart carries a "Region" entry and three typed properties; the gauge has no Region and a
     * property its schema does not declare.
     */
    static FormMetadata form() {
        FormMetadata fm = new FormMetadata();
        KWCFormAp root = DesignerData.el(new KWCFormAp(), "j34K", "j34_page", "Page", null);
        root.setTemplate("tpl");
        root.setVersion(3);
        fm.getItems().add(root);
        KWCControlAp chart = control("j34K1", "Chart1", "chart");
        chart.getCustomProperties().put("Region", "r2");
        chart.getCustomProperties().put("series", List.of("a", "b"));
        chart.getCustomProperties().put("stacked", true);
        chart.getCustomProperties().put("axis", Map.of("x", 1));
        fm.getItems().add(chart);
        KWCControlAp gauge = control("j34K2", "gauge", "gauge");
        gauge.getCustomProperties().put("max", 9);
        fm.getItems().add(gauge);
        fm.setModelType("KWCFormModel");
        fm.setKey("j34_page");
        fm.setName(new LocaleString("Page"));
        return fm;
    }

    @Test
    void pageRoundTripsBetweenFormMetadataAndXml() {
        MetadataHost.boot();
        Page page = Page.buildSimpleMetadata(form());
        // The chart's Region value names the first region; the gauge, having none, lands in a
        // second region named "region1".
        assertEquals(List.of("r2", "region1"), page.getRegions().stream().map(Region::getName).collect(Collectors.toList()));
        KWCControl chart = page.getRegions().get(0).getControls().get(0);
        assertEquals("chart", chart.getType());
        assertEquals("kd", chart.getIsv());
        // Property values become strings: the list and the map as JSON text, the boolean as
        // "true"; Region is not kept among them.
        assertEquals(Map.of("series", "[\"a\",\"b\"]", "stacked", "true", "axis", "{\"x\":1}"),
                chart.getPropertys().stream().collect(Collectors.toMap(KWCProperty::getName, KWCProperty::getValue)));

        Page read = Page.fromXML(page.toXML());
        assertEquals(3, read.getVersion());

        // With no earlier form, both the root control and the root entity take the page name as
        // key.
        FormMetadata fm = read.buildFullMetadata(null);
        assertEquals("j34_page", fm.getRootAp().getKey());
        assertEquals("j34_page", fm.getEntityMetadata().getRootEntity().getKey());
        // The key is the lower-cased control name, so "Chart1" is found as "chart1".
        KWCControlAp full = (KWCControlAp) fm.getItemByKey("chart1");
        assertFalse(full.isUnknowKWCType());
        assertEquals(Map.of("Region", "r2", "series", List.of("a", "b"), "stacked", true, "axis", Map.of("x", 1)), full.getCustomProperties());
        KWCControlAp unknown = (KWCControlAp) fm.getItemByKey("gauge");
        // The gauge keeps only the Region it was placed in, because its schema declares none of
        // its properties.
        assertTrue(unknown.isUnknowKWCType(), "a schema without element type is kept, greyed");
        assertEquals(Map.of("Region", "region1"), unknown.getCustomProperties(), "it declares no properties to take");

        MetadataSerializer ser = new MetadataSerializer("KWCFormModel");
        // The diff XML names the chart's element after its isv, module and schema, as the contains
        // check shows.
        String xml = ser.buildDiffXml(fm, null);
        assertTrue(xml.contains("<kd-bos-chartAp>"));
        FormMetadata stored = (FormMetadata) ser.deserializeFromXml(xml, null);
        stored.createIndex();
        assertEquals("gauge", ((KWCControlAp) stored.getItemByKey("gauge")).getCtlSchemaInfo().getSchemaId());
        assertEquals(List.of("a", "b"), stored.getItemByKey("chart1").getCustomProperties().get("series"));

        // Dropping the gauge's region and building onto fm leaves only the root and the chart, and
        // the chart keeps its earlier id.
        read.getRegions().remove(1);
        FormMetadata again = read.buildFullMetadata(fm);
        assertEquals(List.of("j34_page", "chart1"), again.getItems().stream().map(ControlAp::getKey).collect(Collectors.toList()));
        assertEquals(full.getId(), again.getItemByKey("chart1").getId(), "an item of the same key and class is kept");
    }

    @Test
    void anUnnamedControlGetsAKeyNoMixedCaseNameHolds() {
        MetadataHost.boot();
        Page page = new Page();
        page.setName("j34_p3");
        Region region = new Region();
        for (String name : new String[] {"KwcControl1", null}) {
            KWCControl control = new KWCControl();
            control.setName(name);
            control.setType("chart");
            region.getControls().add(control);
        }
        page.getRegions().add(region);
        FormMetadata fm = page.buildFullMetadata(null);
        assertEquals(List.of("j34_p3", "kwccontrol1", "kwccontrol2"),
                fm.getItems().stream().map(ControlAp::getKey).collect(Collectors.toList()));
    }

    @Test
    void pageSetsAppAndPermissionAndRejectsUntypedControls() {
        MetadataHost.boot();
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER) values (?, ?)", new Object[] { "j34devid", "dev" });
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER) values (?, ?)", new Object[] { "j34appid", "j34app" });
        Page page = new Page();
        page.setName("j34_p2");
        assertEquals("j34devid", page.buildFullMetadata(null).getBizappId(), "a page without app goes to app dev");
        page.setApp("j34app");
        page.setEnablePermissionControl(true);
        // Permission control adds a permission item to the root entity; the test pins the id of
        // the first one.
        FormMetadata fm = page.buildFullMetadata(null);
        assertEquals("j34appid", fm.getBizappId());
        assertEquals("47150e89000000ac", fm.getEntityMetadata().getRootEntity().getPermissionItems().get(0).getItemId());
        // The reverse build turns the stored app id back into the app number.
        assertEquals("j34app", Page.buildSimpleMetadata(fm).getApp());

        Region region = new Region();
        // A control with no type makes every later build of this page throw KDBizException.
        region.getControls().add(new KWCControl());
        page.getRegions().add(region);
        assertThrows(KDBizException.class, () -> page.buildFullMetadata(null));
        FormMetadata plain = new FormMetadata();
        plain.getItems().add(DesignerData.el(new FormAp(), "j34F", "j34_form", null, null));
        // A form whose root is a plain FormAp rather than a KWC root gives no page.
        assertNull(Page.buildSimpleMetadata(plain));
    }

    @Test
    void controllerScriptLivesUnderTheCloudOfItsApp() {
        MetadataHost.boot();
        // A cloud entity is saved, then an app entity whose basedata field bizcloud points to it,
        // so the app row below can link app j34ar to cloud "fi".
        DesignerData.saveBase("j34C", "bos_devportal_bizcloud", "t_meta_bizcloud");
        BasedataField cloud = DesignerData.el(new BasedataField(), "j34Ac", "bizcloud", "Cloud", "j34A");
        cloud.setFieldName("fbizcloudid");
        cloud.setBaseEntityId("j34C");
        DesignerData.saveBase("j34A", "bos_devportal_bizapp", "t_meta_bizapp", cloud);
        DB.execute(DBRoute.meta, "insert into T_META_BIZCLOUD (FID, FNUMBER) values (?, ?)", new Object[] { "j34cloud", "fi" });
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FBIZCLOUDID) values (?, ?, ?)",
                new Object[] { "j34arid", "j34ar", "j34cloud" });

        Controller ctl = new Controller();
        ctl.setName("ctl1");
        ctl.setApp("j34ar");
        ctl.setScriptFile("Main");
        Method method = new Method();
        method.setName("load");
        ctl.getMethods().add(method);
        // The script path joins the cloud number, the app number and the lower-cased script file:
        // "fi", "j34ar" and "main" give "@cosmic/fi/j34ar/main.ts".
        assertEquals("@cosmic/fi/j34ar/main.ts", ctl.buildScriptClassName());

        // An XML round trip must keep the method list and the whole toString form.
        Controller read = Controller.fromXML(ctl.toXML());
        assertEquals("load", read.getMethods().get(0).getName());
        assertEquals(ctl.toString(), read.toString());
    }
}
