/*
 * Exports form and convert-rule metadata as deploy files and moves them through zip packages. A
 * form is exported as a model file plus one locale file per language, zipped to a temporary URL by
 * exportUrlFile, deleted from the design tables and restored by importUrlFile. The import reports
 * success, error flags and messages in the map it is given; a zip with a file outside the expected
 * folder or a string that is not a URL makes it return false.
 */
package kd.bos.metadata.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.botp.DesignConvertRuleMetaL;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.SampleBill;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.DesignFormMetaL;
import kd.bos.metadata.form.FormMetadata;

class CustomMetaDeployTest {
    @BeforeAll
    static void boot() {
        MetadataHost.boot();
    }

    /**
     * Keeps only the file names so the expected names and their order can be compared as one list.
     */
    private static List<String> names(List<DeployFile> files) {
        return files.stream().map(DeployFile::getFileName).toList();
    }

    @Test
    void exportsFormToZipAndImportsItBack() {
        SampleBill.save("cmform000001", "cm_form");
        List<DeployFile> files = MetadataDao.getFormDeployFile("cmform000001");
        // The file names come from the form key: the model file ends in .dym and the zh_CN locale
        // file in .zh_CN.dymx.
        assertEquals(List.of("cm_form.dym", "cm_form.zh_CN.dymx"), names(files));
        assertEquals("BillFormModel", files.get(0).getModelType());
        // Only the model file carries a model type; the locale file has none.
        assertNull(files.get(1).getModelType());
        assertTrue(files.get(0).getFileContent().contains("<DesignEntityMeta>"));
        assertTrue(files.get(1).getFileContent().contains("<MasterId>cmform000001</MasterId>"));

        CustomMetaDeploy custom = new CustomMetaDeploy(OrmUtils.getDataEntityType(DesignFormMeta.class),
                OrmUtils.getDataEntityType(DesignFormMetaL.class), "dym");
        Map<String, Object> exported = new HashMap<>();
        // The zip URL is returned, while the success flag is written into the map passed in.
        String url = custom.exportUrlFile(new String[] {"cmform000001"}, exported);
        assertEquals(Boolean.TRUE, exported.get("success"));
        // The design rows are deleted so the form read below can only come from the import.
        MetaDeployTest.deleteForm("cmform000001");
        Map<String, Object> imported = new HashMap<>();
        assertTrue(new CustomMetaDeploy("dym").importUrlFile(url, imported), String.valueOf(imported));
        // Two imported files: the .dym model file and its zh_CN locale file.
        assertEquals(2, ((List<?>) imported.get("success_files")).size());
        FormMetadata form = (FormMetadata) MetadataDao.readMeta("cmform000001", MetaCategory.Form);
        assertEquals("cm_form", form.getKey());
        assertEquals("Demo bill", form.getName().get("zh_CN"));
    }

    @Test
    void importRejectsBadUrlsAndForeignFolders() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip holds two entries with the same XML body, one a text file under metadata/ and
        // one .dym file under other/.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : new String[] {"metadata/readme.txt", "other/x.dym"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write("<DeployMetadata/>".getBytes(StandardCharsets.UTF_8));
            }
        }
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl("bad.zip", new ByteArrayInputStream(bytes.toByteArray()), 60);
        Map<String, Object> result = new HashMap<>();
        // The import fails as a whole: the map gets the error flag, a message naming other/x.dym
        // and no success_files entry.
        assertFalse(new CustomMetaDeploy("dym").importUrlFile(url, result));
        assertEquals(Boolean.TRUE, result.get("error"));
        assertTrue(String.valueOf(result.get("err_msgs")).contains("other/x.dym"));
        assertNull(result.get("success_files"));

        Map<String, Object> badUrl = new HashMap<>();
        // A string that is not a URL still returns false and records exactly one error message.
        assertFalse(new CustomMetaDeploy("dym").importUrlFile("no url", badUrl));
        assertEquals(1, ((List<?>) badUrl.get("err_msgs")).size());
    }

    @Test
    void exportsConvertRulesNamedBySourceAndTarget() {
        // The rule is written straight into its design tables, with a zh_CN name row, so its
        // export can be checked without a designer.
        DesignConvertRuleMeta rule = new DesignConvertRuleMeta();
        rule.setId("cmrule01");
        rule.setSourceEntityNumber("cm_src");
        rule.setTargetEntityNumber("cm_tgt");
        rule.setDataXml("<ConvertRule/>");
        DesignConvertRuleMetaL ruleL = new DesignConvertRuleMetaL();
        ruleL.setId("cmrule01");
        ruleL.setPkId("cmrule01l");
        ruleL.setLocaleId("zh_CN");
        ruleL.setName("规则");
        BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignConvertRuleMeta.class), new Object[] {rule});
        BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignConvertRuleMetaL.class), new Object[] {ruleL});
        List<DeployFile> files = MetadataDao.getConvertRuleDeployFile("cmrule01");
        // Convert rule files are named source number, target number and rule id joined by
        // underscores, with .cr for the model and .zh_CN.crx for the locale file.
        assertEquals(List.of("cm_src_cm_tgt_cmrule01.cr", "cm_src_cm_tgt_cmrule01.zh_CN.crx"), names(files));
        assertTrue(files.get(1).getFileContent().contains("<Name>规则</Name>"));
    }
}
