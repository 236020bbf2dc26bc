// Stand-in for the platform's flow designer service: flow references are rows of T_KF_REFERENCE (the
// kf_reference entity), one per reference, with ids from the id counter.
package kd.bos.kflow.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.kflow.rule.KFlowRule;

public class FlowDesignService implements IFlowDesignService {

    @Override
    public void deleteReference(Object[] refIds) {
        List<Object[]> rows = new ArrayList<>();
        for (Object id : refIds) {
            rows.add(new Object[] {id});
        }
        if (!rows.isEmpty()) {
            DB.executeBatch(DBRoute.meta, "delete from T_KF_REFERENCE where FID = ?", rows);
        }
    }

    @Override
    public void batchCreateReference(List<Map<String, Object>> refs) {
        List<Object[]> rows = new ArrayList<>();
        for (Map<String, Object> ref : refs) {
            KFlowRule rule = (KFlowRule) ref.get("flowRule");
            rows.add(new Object[] {DB.genGlobalLongId(), rule.getBizAppId(), rule.getObjectId(), rule.getKFId(), rule.getRefId(), rule.getScene()});
        }
        if (!rows.isEmpty()) {
            DB.executeBatch(DBRoute.meta,
                    "insert into T_KF_REFERENCE (FID, FAPPID, FRESOURCEID, FKFID, FREFID, FSCENE) values (?, ?, ?, ?, ?, ?)", rows);
        }
    }
}
