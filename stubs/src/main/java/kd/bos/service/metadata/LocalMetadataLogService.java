// Stand-in for the platform's metadata change log: entries are kept in this process, in order.
package kd.bos.service.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalMetadataLogService implements MetadataLogService {
    /** Each entry: metaId, metaNumber, xml, logType, logId, bizAppId, remark. */
    private final List<Object[]> entries = new CopyOnWriteArrayList<>();

    @Override
    public List<String> queryMetaIds(List<String> metaIds) {
        List<String> found = new ArrayList<>();
        for (Object[] e : entries) {
            if (metaIds.contains(e[0]) && !found.contains(e[0])) {
                found.add((String) e[0]);
            }
        }
        return found;
    }

    @Override
    public void addBotpMetaLog(String metaId, String metaNumber, String xml, short logType, long logId,
            String bizAppId, String remark) {
        entries.add(new Object[] {metaId, metaNumber, xml, logType, logId, bizAppId, remark});
    }
}
