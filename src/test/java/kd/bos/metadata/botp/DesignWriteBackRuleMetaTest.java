/*
 * Saves a write-back rule and its localized name straight into the tables, then deploys it through
 * its two deploy files. The test checks that the deploy records a modifier and modify date, that
 * the stored data and name remain, and that the metadata log knows the rule's id.
 */
package kd.bos.metadata.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.deploy.DeployFile;
import kd.bos.metadata.deploy.DeployParameter;
import kd.bos.metadata.deploy.MetaDeploy;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataLogService;

class DesignWriteBackRuleMetaTest {

    /**
     * Binds the fixed id "wbrule01" to the single placeholder and returns the first column of the
     * first row, or null if no row matches.
     */
    private static String one(String sql) {
        return DB.query(DBRoute.meta, sql, new Object[] {"wbrule01"}, rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    void deployStampsModifierAndLogsTheImport() {
        MetadataHost.boot();
        DesignWriteBackRuleMeta rule = new DesignWriteBackRuleMeta();
        rule.setId("wbrule01");
        rule.setSourceEntityNumber("wb_src");
        rule.setTargetEntityNumber("wb_tgt");
        rule.setDataXml("<WriteBackRule><Id>wbrule01</Id></WriteBackRule>");
        DesignWriteBackRuleMetaL ruleL = new DesignWriteBackRuleMetaL();
        ruleL.setId("wbrule01");
        ruleL.setPkId("wbrule01l");
        ruleL.setLocaleId("zh_CN");
        ruleL.setName("反写");
        // A direct save through BusinessDataWriter sets no modifier, which the next assertion
        // checks.
        BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class), new Object[] {rule});
        BusinessDataWriter.save(OrmUtils.getDataEntityType(DesignWriteBackRuleMetaL.class), new Object[] {ruleL});
        assertNull(one("select FMODIFIERID from T_BOTP_WRITEBACKRULE where FID=?"));

        // Two deploy files come back; the first is named source_target_id.wb.
        List<DeployFile> files = MetadataDao.getWriteBackRuleDeployFile("wbrule01");
        assertEquals("wb_src_wb_tgt_wbrule01.wb", files.get(0).getFileName());
        // MetadataDao.deployMetadata returns the deployed ids, while MetaDeploy with default
        // parameters returns the single id of the second file.
        assertEquals(List.of("wbrule01"), MetadataDao.deployMetadata(files.get(0).getFileContent()));
        assertEquals("wbrule01", new MetaDeploy(new DeployParameter()).deployMetadata(files.get(1).getFileContent()));

        assertEquals("1", one("select FMODIFIERID from T_BOTP_WRITEBACKRULE where FID=?"));
        assertNotNull(one("select FMODIFYDATE from T_BOTP_WRITEBACKRULE where FID=?"));
        // Both conditions are checked in one query, so the target number must be stored on the row
        // whose data still contains the rule id.
        assertEquals("wb_tgt", one("select FTARGETENTITYNUMBER from T_BOTP_WRITEBACKRULE where FID=? and FDATA like '%<Id>wbrule01</Id>%'"));
        assertEquals("反写", one("select FNAME from T_BOTP_WRITEBACKRULE_L where FID=?"));
        MetadataLogService log = ServiceFactory.getService(MetadataLogService.class);
        // Only ids with a log record come back; "wbrule02" was never saved.
        assertEquals(List.of("wbrule01"), log.queryMetaIds(List.of("wbrule01", "wbrule02")));
    }
}
