/*
 * Replaces the inherited cache cleanup for an app metadata change during a pre-upgrade. Instead of
 * clearing anything, it packs the app id, master id, old and new numbers and upgrade id into a
 * rebuild record. It then saves that record as JSON prepared data of type CACHE/APP under the
 * current upgrade and task.
 */
package kd.bos.metadata.devportal;

import java.util.Date;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.metadata.upgrade.cache.PreUpgradeRebuildAppRecord;
import kd.bos.metadata.upgrade.predata.PrepData;
import kd.bos.metadata.upgrade.predata.PrepDataDao;
import kd.bos.metadata.upgrade.predata.PrepDataType;
import kd.bos.metadata.upgrade.predata.PrepFileType;

public class PreUpgradeAppMetaDaoPlugin extends AppMetaDaoPlugin {

  @Override protected void cleanCache(String appMetaId, String appMetaMasterId, String oldNumber,
      String number) {
    PreUpgradeRebuildAppRecord record = new PreUpgradeRebuildAppRecord();
    record.setAppId(appMetaId);
    record.setMasterId(appMetaMasterId);
    record.setOldNumber(oldNumber);
    record.setNumber(number);
    // getUpgradeStrategy() must return a PreUpgradeStrategy here, or the cast throws
    // ClassCastException.
    record.setUpgradeId(((PreUpgradeStrategy) getUpgradeStrategy()).getUpgradeId());

    PrepData prepData = new PrepData();
    prepData.setPkId(DB.genGlobalLongId());
    prepData.setUpgradeId(record.getUpgradeId());
    prepData.setTaskId(((PreUpgradeStrategy) getUpgradeStrategy()).getTaskId());
    prepData.setPrepDataType(PrepDataType.CACHE);
    prepData.setPrepFileType(PrepFileType.APP);
    prepData.setCreateTime(new Date());
    prepData.setData(SerializationUtils.toJsonString(record));
    PrepDataDao.save(prepData);
  }
}
