// Stand-in for the platform's metadata change log contract: query and add log entries.
package kd.bos.service.metadata;

import java.util.List;

public interface MetadataLogService {
    /** The given metadata ids that already have log entries. */
    List<String> queryMetaIds(List<String> metaIds);

    void addBotpMetaLog(String metaId, String metaNumber, String xml, short logType, long logId, String bizAppId,
            String remark);
}
