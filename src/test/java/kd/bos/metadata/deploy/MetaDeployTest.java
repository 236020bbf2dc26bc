/*
 * Deploys exported packages of forms, apps, clouds, scripts, cards and schemas back into the
 * metadata database and checks the rows they leave. Form packages are exported, their design rows
 * deleted and each file deployed again; deploying twice must leave one row. An app group in
 * DeployParameter sends writes to tables with that suffix, and a failing deploy must roll back the
 * rows it wrote. Script, card and schema packages are built in memory from DynamicObject rows
 * typed by system entity XML files, then deployed with app and unit ids.
 */
package kd.bos.metadata.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.meta.resource.MetadataResourceFactory;
import kd.bos.exception.KDException;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.SampleBill;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.devportal.AppWriter;
import kd.bos.metadata.devportal.DesignCloudMeta;
import kd.bos.metadata.devportal.DesignCloudMetaL;
import kd.bos.metadata.form.FormMetadata;

class MetaDeployTest {
    @BeforeAll
    static void boot() {
        MetadataHost.boot();
    }

    /**
     * The design and locale tables of a form; deleteForm clears each and the app-group test copies
     * each.
     */
    private static final String[] FORM_TABLES = {"T_META_FORMDESIGN", "T_META_FORMDESIGN_L", "T_META_ENTITYDESIGN", "T_META_ENTITYDESIGN_L"};

    /**
     * Returns the first column of the first row as a string, or null when the query finds no row.
     */
    static String one(String sql, Object... params) {
        return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * Removes a form's rows from every design table, so a later read can only succeed if a deploy
     * rewrote them.
     */
    static void deleteForm(String id) {
        for (String table : FORM_TABLES) {
            DB.execute(DBRoute.meta, "delete from " + table + " where FID=?", new Object[] {id});
        }
    }

    /**
     * Builds a row whose type comes from an entity XML resource found relative to
     * DeployScriptBinder, then sets properties from alternating name and value arguments; an odd
     * count throws ArrayIndexOutOfBoundsException on the last name.
     */
    static DynamicObject row(String file, Object... nameValues) {
        DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource(file)));
        for (int i = 0; i < nameValues.length; i += 2) {
            o.set((String) nameValues[i], nameValues[i + 1]);
        }
        return o;
    }

    /**
     * Adds a zh_CN name to the row's multilanguagetext collection; the property must be a
     * collection property or the cast fails.
     */
    static void addName(DynamicObject o, String name) {
        DynamicObjectType item = ((DynamicCollectionProperty) o.getDynamicObjectType().getProperty("multilanguagetext")).getItemType();
        DynamicObject l = new DynamicObject(item);
        l.set("localeid", "zh_CN");
        l.set("name", name);
        o.getDynamicObjectCollection("multilanguagetext").add(l);
    }

    @Test
    void deploysExportedFormPackages() {
        SampleBill.save("mdform000001", "md_form");
        // The export is given the app id mdapp1 and unit id mdunit1, which the deploy writes to
        // the design and app-unit relation tables.
        List<DeployFile> files = MetadataDao.getFormDeployFile("mdform000001", "mdapp1", "mdunit1");
        deleteForm("mdform000001");
        MetaDeploy deploy = new MetaDeploy(new DeployParameter());
        for (DeployFile file : files) {
            // Each file, model and locale alike, returns the id of the form it deployed.
            assertEquals("mdform000001", deploy.deployMetadata(file.getFileContent()));
        }
        FormMetadata form = (FormMetadata) MetadataDao.readMeta("mdform000001", MetaCategory.Form);
        assertEquals("md_form", form.getKey());
        assertEquals("Demo bill", form.getName().get("zh_CN"));
        assertEquals("mdapp1", one("select FBIZAPPID from T_META_FORMDESIGN where FID='mdform000001'"));
        assertEquals("mdunit1", one("select FBIZUNITID from T_META_BIZUNITRELFORM where FFORMID='mdform000001' and FBIZAPPID='mdapp1'"));
        // Deploying again replaces the rows.
        MetadataDao.deployMetadata(files.get(0).getFileContent());
        // One row each after the second deploy shows existing rows are replaced, not added beside.
        assertEquals(1, SampleBill.count("T_META_FORMDESIGN where FID='mdform000001'"));
        assertEquals(1, SampleBill.count("T_META_BIZUNITRELFORM where FFORMID='mdform000001'"));
    }

    @Test
    void deployingAFormDropsItsCachedTranslations() {
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FTYPE) values ('mdapp4', 'md_app4', '0')", null);
        SampleBill.save("mdlang000001", "md_lang");
        List<DeployFile> files = MetadataDao.getFormDeployFile("mdlang000001", "mdapp4", "mdunit4");
        // The locale row is stored under 'en_US_J' as JSON keyed by app number, form id and
        // property; the provider answers Locale.US lookups from it.
        DB.execute(DBRoute.meta, "insert into T_META_FORMDESIGN_L (FPKID, FID, FLOCALEID, FDATA) values ('mdlang000001', 'mdlang000001', 'en_US_J', ?)",
                new Object[] {"{\"md_app4.mdlang000001.name\":\"Old bill\"}"});
        IMetadataResourceProvider texts = MetadataResourceFactory.getResourceProvider();
        // This first lookup returns the old text and is expected to keep it cached.
        assertEquals("Old bill", texts.getString("md_app4", "mdlang000001.name", Locale.US));
        // The row is changed directly in the database, so the provider only sees the new text once
        // the deploy loop has dropped its cached copy.
        DB.execute(DBRoute.meta, "update T_META_FORMDESIGN_L set FDATA = ? where FID = 'mdlang000001' and FLOCALEID = 'en_US_J'",
                new Object[] {"{\"md_app4.mdlang000001.name\":\"New bill\"}"});
        MetaDeploy deploy = new MetaDeploy(new DeployParameter());
        for (DeployFile file : files) {
            deploy.deployMetadata(file.getFileContent());
        }
        assertEquals("New bill", texts.getString("md_app4", "mdlang000001.name", Locale.US));
    }

    @Test
    void deploysIntoAppGroupTablesAndRollsBackOnFailure() {
        SampleBill.save("mdgray000001", "md_gray");
        List<DeployFile> files = MetadataDao.getFormDeployFile("mdgray000001", "mdapp2", "mdunit2");
        for (String table : FORM_TABLES) {
            // WHERE 1=0 copies each table's columns without any rows, giving empty tables with the
            // _mdg suffix.
            DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS " + table + "_mdg AS SELECT * FROM " + table + " WHERE 1=0", null);
        }
        DeployParameter param = new DeployParameter();
        // With app group mdg set, the deploy writes to the _mdg tables rather than the base
        // tables.
        param.setAppGroup("mdg");
        MetaDeploy deploy = new MetaDeploy(param);
        deploy.deploySuperMetas("T_META_FORMDESIGN", new Object[] {"mdgray000001"});
        // Running deploySuperMetas twice for the same id still leaves a single row in the group
        // table.
        deploy.deploySuperMetas("T_META_FORMDESIGN", new Object[] {"mdgray000001"});
        assertEquals(1, SampleBill.count("T_META_FORMDESIGN_mdg where FID='mdgray000001'"));
        for (DeployFile file : files) {
            deploy.deployMetadata(file.getFileContent());
        }
        assertEquals(1, SampleBill.count("T_META_FORMDESIGN_mdg where FID='mdgray000001'"));
        assertEquals("Demo bill", one("select FNAME from T_META_FORMDESIGN_L_mdg where FID='mdgray000001'"));
        assertEquals("md_gray", one("select FNUMBER from T_META_ENTITYDESIGN_mdg where FID='mdgray000001'"));

        // The relation rows are cleared first so the count after the failure shows whether the
        // failed deploy left any behind.
        DB.execute(DBRoute.meta, "delete from T_META_BIZUNITRELFORM where FFORMID='mdgray000001'", null);
        // The deploy object holds the same parameter, so it now targets an app group whose tables
        // were never created and fails.
        param.setAppGroup("mdnotables");
        assertThrows(KDException.class, () -> deploy.deployMetadata(files.get(0).getFileContent()));
        // Zero rows means the relation insert made before the failure was rolled back.
        assertEquals(0, SampleBill.count("T_META_BIZUNITRELFORM where FFORMID='mdgray000001'"));
    }

    @Test
    void deploysAppAndCloudPackages() {
        AppMetadata app = new AppMetadata();
        app.setId("MDAPP000000001");
        app.getAppElement().setNumber("MdApp");
        app.getAppElement().setSeq((short) 1);
        app.setName(new LocaleString("应用"));
        new AppWriter().save(app);
        assertEquals("MdApp", AppReader.getAppNumberById("MDAPP000000001"));
        List<DeployFile> files = MetadataDao.getAppDeployFile("MDAPP000000001");
        // App file names use the app number in lower case, with .app for the model and .zh_CN.appx
        // for the locale file.
        assertEquals("[mdapp.app, mdapp.zh_CN.appx]", files.stream().map(DeployFile::getFileName).toList().toString());
        // The locale rows are removed so the name checked later can only come from the deployed
        // .appx file.
        DB.execute(DBRoute.meta, "delete from T_META_BIZAPP_L where FID='MDAPP000000001'", null);
        String renamed = files.get(0).getFileContent().replace("<Number>MdApp</Number>", "<Number>MdApp2</Number>");
        // The renamed model is deployed with the cloud id mdcloud; the checks below find that
        // cloud id and the new number on the app row.
        assertEquals(List.of("MDAPP000000001"), MetadataDao.deployAppMetadata(renamed, "mdcloud"));
        assertEquals(List.of("MDAPP000000001"), new MetaDeploy(new DeployParameter()).deployAppMetadata(files.get(1).getFileContent()));
        // FINDUSTRYID=0 narrows the check to the app row written by the deploy.
        assertEquals("mdcloud", one("select FBIZCLOUDID from T_META_BIZAPP where FID='MDAPP000000001' and FINDUSTRYID=0"));
        assertEquals("应用", one("select FNAME from T_META_BIZAPP_L where FID='MDAPP000000001'"));
        assertEquals("MdApp2", AppReader.getAppNumberById("MDAPP000000001"));

        DesignCloudMeta cloud = new DesignCloudMeta();
        cloud.setId("MDCLOUD00001");
        cloud.setNumber("MdCloud");
        DesignCloudMetaL cloudL = new DesignCloudMetaL();
        cloudL.setId("MDCLOUD00001");
        cloudL.setPkId("MDCLOUDL0001");
        cloudL.setLocaleId("zh_CN");
        cloudL.setName("云");
        BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignCloudMeta.class), new Object[] {cloud});
        BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignCloudMetaL.class), new Object[] {cloudL});
        files = MetadataDao.getCloudDeployFile("MDCLOUD00001");
        assertEquals("[mdcloud.cld, mdcloud.zh_CN.cldx]", files.stream().map(DeployFile::getFileName).toList().toString());
        // Both cloud rows are removed so the number and name checked below must come from the
        // deployed files.
        DB.execute(DBRoute.meta, "delete from T_META_BIZCLOUD where FID='MDCLOUD00001'", null);
        DB.execute(DBRoute.meta, "delete from T_META_BIZCLOUD_L where FID='MDCLOUD00001'", null);
        MetadataDao.deployCloud(files.get(0).getFileContent());
        new MetaDeploy(new DeployParameter()).deployCloud(files.get(1).getFileContent());
        assertEquals("MdCloud", one("select FNUMBER from T_META_BIZCLOUD where FID='MDCLOUD00001'"));
        assertEquals("云", one("select FNAME from T_META_BIZCLOUD_L where FID='MDCLOUD00001'"));
        // A package rooted at DeployCloudMetadata is skipped.
        MetadataDao.deployCloud(files.get(0).getFileContent().replace("DeployMetadata", "DeployCloudMetadata").replace("MDCLOUD00001", "MDCLOUD00002"));
        assertEquals(0, SampleBill.count("T_META_BIZCLOUD where FID='MDCLOUD00002'"));
    }

    @Test
    void deploysScriptCardAndSchemaPackages() {
        DeployScript scripts = new DeployScript();
        // The content 'a < b' holds a character XML must escape; it must come back unchanged from
        // the package.
        scripts.getScripts().add(row("/SystemEntity/ScriptEntity.xml", "id", "mds1", "number", "Md_Script", "classname", "md.Script",
                "enginetype", "1", "bizappid", "old", "content", "a < b", "modifydate", new Date()));
        String content = scripts.toDeployFile("md.ks").getFileContent();
        // Deployed twice with unit mdunit and app mdapp; the app id 'old' on the row is replaced
        // by mdapp.
        MetadataDao.deployScript(content, "mdunit", "mdapp");
        MetadataDao.deployScript(content, "mdunit", "mdapp");
        DeployScript scenes = new DeployScript();
        scenes.getScripts().add(row("/SystemEntity/SceneEntity.xml", "id", "mdsc1", "number", "Md_Scene", "classname", "md.Scene"));
        MetadataDao.deployScript(scenes.toDeployFile("md_scene.ks").getFileContent(), "mdunit", "mdapp");
        assertEquals("mdapp", one("select FBIZAPPID from T_META_PLUGINSCRIPT where FID='mds1' and FCONTENT='a < b'"));
        assertEquals("mdunit", one("select FBIZUNITID from T_META_SCENE where FID='mdsc1'"));
        // Script exports end in .ts and scene exports in _scene.ks, both named after the number in
        // lower case.
        assertEquals("md_script.ts", MetadataDao.getScriptDeployFile("mds1").get(0).getFileName());
        assertEquals("md_scene_scene.ks", MetadataDao.getSceneDeployFile("mdsc1").get(0).getFileName());
        // The ksc deploy replaces scripts by class name, whatever their id.
        DeployScript ksc = new DeployScript();
        ksc.getScripts().add(row("/SystemEntity/ScriptEntity.xml", "id", "mds2", "number", "Md_Script", "classname", "md.Script"));
        new MetaDeploy(new DeployParameter()).deployScriptForKsc(ksc.toDeployFile("md.ksc").getFileContent());
        // The second script shares class name md.Script with mds1, so only mds2 is left for that
        // class name.
        assertEquals("mds2", one("select FID from T_META_PLUGINSCRIPT where FCLASSNAME='md.Script'"));
        assertEquals(1, SampleBill.count("T_META_PLUGINSCRIPT where FCLASSNAME='md.Script'"));

        DeployCard cards = new DeployCard();
        DynamicObject card = row("/SystemEntity/CardEntity.xml", "id", "mdc1", "number", "Md_Card", "content", "{}");
        addName(card, "卡片");
        cards.getCards().add(card);
        content = cards.toDeployFile("md.card").getFileContent();
        // The card package goes through both deploy paths; one name row afterwards shows the
        // second deploy replaced rather than added.
        MetadataDao.deployCard(content, "mdunit", "mdapp");
        new MetaDeploy(new DeployParameter()).deployCard(content);
        assertEquals("卡片", one("select FNAME from T_META_CARD_L where FID='mdc1'"));
        assertEquals(1, SampleBill.count("T_META_CARD_L where FID='mdc1'"));
        assertEquals("md_card.card", MetadataDao.getCardDeployFile("mdc1").get(0).getFileName());

        DeploySchema schemas = new DeploySchema();
        DynamicObject schema = row("/SystemEntity/SchemaEntity.xml", "id", "mdsch1", "number", "Md_Sch");
        addName(schema, "模板");
        schemas.getSchemas().add(schema);
        MetadataDao.deploySchema(schemas.toDeployFile("md.sch").getFileContent());
        new MetaDeploy(new DeployParameter()).deploySchema(schemas.toDeployFile("md.sch").getFileContent());
        assertEquals("模板", one("select FNAME from T_META_SCHEMA_L where FID='mdsch1'"));
        List<DeployFile> exported = MetadataDao.getSchemaDeployFile("mdsch1");
        assertEquals("md_sch.sch", exported.get(0).getFileName());
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of name tags: exactly one.
        assertEquals(1, exported.get(0).getFileContent().split("<name>模板</name>", -1).length - 1);
    }

    @Test
    void kscDeployReplacesScriptsInTheAppGroupTable() {
        // An empty copy of the script table with suffix _mdk receives the ksc deploys made under
        // app group mdk.
        DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS T_META_PLUGINSCRIPT_mdk AS SELECT * FROM T_META_PLUGINSCRIPT WHERE 1=0", null);
        DeployParameter param = new DeployParameter();
        param.setAppGroup("mdk");
        // Two scripts with different ids and the same class name are deployed in turn; the second
        // must replace the first.
        for (String id : new String[] {"mdk1", "mdk2"}) {
            DeployScript ksc = new DeployScript();
            ksc.getScripts().add(row("/SystemEntity/ScriptEntity.xml", "id", id, "number", "Md_Ksc", "classname", "md.Ksc"));
            new MetaDeploy(param).deployScriptForKsc(ksc.toDeployFile("md.ksc").getFileContent());
        }
        assertEquals("mdk2", one("select FID from T_META_PLUGINSCRIPT_mdk where FCLASSNAME='md.Ksc'"));
        assertEquals(1, SampleBill.count("T_META_PLUGINSCRIPT_mdk where FCLASSNAME='md.Ksc'"));
    }
}
