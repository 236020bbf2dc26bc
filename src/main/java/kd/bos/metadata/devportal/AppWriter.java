/*
 * Saves app metadata through MetadataWriter and rebuilds runtime metadata through a DAO plug-in
 * chosen at construction. The app group and upgrade strategy are held on the writer instance and
 * pushed to the plug-in whenever they are set. Save calls build a new MetadataWriter each time
 * from these fields, while runtime rebuilds go through the plug-in and fail on the first error of
 * LEVEL_ERROR.
 */
package kd.bos.metadata.devportal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetadataServicePlugInProxy;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.upgrade.PreUpgradeStrategy;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.bos.orm.datasync.DtsExcludeSyncContext;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@ScriptDeprecated
public class AppWriter {

    /**
     * Used by both save methods; setting it also updates the plug-in when the value is not blank.
     */
    private String appGroup = "defaultGroup";
    private UpgradeStrategy upgradeStrategy = new StandUpgradeStrategy();// 默认为Stand升级模式
    private IMetadataDaoPlugIn plugIn;

    public String getAppGroup() {
        return appGroup;
    }

    public void setAppGroup(String appGroup) {
        this.appGroup = appGroup;
        if (plugIn != null && StringUtils.isNotBlank(appGroup)) {
            plugIn.setAppGroup(appGroup);
        }
    }

    public UpgradeStrategy getUpgradeStrategy() {
        return upgradeStrategy;
    }

    /**
     * A null strategy is stored here but not passed to the plug-in, which keeps its previous one.
     */
    public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
        this.upgradeStrategy = upgradeStrategy;
        if (plugIn != null && upgradeStrategy != null) {
            plugIn.setUpgradeStrategy(upgradeStrategy);
        }
    }

    public AppWriter() {
        this("AppModel");
    }

    public AppWriter(String modelTypeId) {
        this.plugIn = MetadataServicePlugInProxy.create(modelTypeId);
        this.upgradeStrategy = new StandUpgradeStrategy();
        this.plugIn.setUpgradeStrategy(upgradeStrategy);
    }

    public AppWriter(String modelTypeId, UpgradeStrategy upgradeStrategy) {
        this.plugIn = MetadataServicePlugInProxy.create(modelTypeId);
        // A PreUpgradeStrategy swaps the proxied plug-in for PreUpgradeAppMetaDaoPlugin, and the
        // chosen strategy is then set on whichever plug-in remains.
        if (upgradeStrategy instanceof PreUpgradeStrategy) {
            this.plugIn = new PreUpgradeAppMetaDaoPlugin();
        }
        this.upgradeStrategy = upgradeStrategy;
        this.plugIn.setUpgradeStrategy(this.upgradeStrategy);
    }

    public java.util.Map<String, Object> save(AppMetadata appMetadata) {
        // The single-object save passes upgradeStrategy to the writer, as the varargs overload
        // does.
        MetadataWriter writer = new MetadataWriter("AppModel");
        writer.setAppGroup(appGroup);
        writer.setUpgradeStrategy(this.upgradeStrategy);
        // 确保菜单一定是有序的,根据seq排序，如果seq一样则根据id排序
        List<AppMenuElement> menuElements = appMetadata.getAppMenus();
        // Sorts the metadata's menu list in place before saving, so the caller's object is
        // changed: seq 1 comes before seq 2, and two menus with seq 3 are ordered by comparing
        // their ids.
        menuElements.sort((o1, o2) -> {
            if (o1.getSeq() - o2.getSeq() == 0) {
                return o1.getId().compareTo(o2.getId());
            }
            return o1.getSeq() - o2.getSeq();
        });
        return writer.save(appMetadata);
    }

    /**
     * Saves several apps in one call with the current upgrade strategy; their menus are not
     * re-sorted.
     */
    public java.util.Map<String, Object> save(AppMetadata... appMetadatas) {
        MetadataWriter writer = new MetadataWriter("AppModel");
        writer.setAppGroup(appGroup);
        writer.setUpgradeStrategy(this.upgradeStrategy);
        return writer.save(appMetadatas);
    }

    public void rebuildRuntimeAppMeta(AppMetadata... metadatas) {
        // The runtime save and error check run inside a DtsExcludeSyncContext that is closed on
        // exit, including when the exception below is thrown.
        try (DtsExcludeSyncContext context = DtsExcludeSyncContext.create()) {
            plugIn.saveRuntimeMeta(metadatas);
            // Errors are read only after the runtime metadata is saved, so a LEVEL_ERROR entry aborts
            // the call after that write has happened.
            List<ErrorInfo> buildErrors = plugIn.getBuildErrors(metadatas);
            for (ErrorInfo errorInfo : buildErrors) {
                if (errorInfo.getLevel() == ErrorInfo.LEVEL_ERROR) {
                    throw new KDBizException(errorInfo.getError());
                }
            }
        }
    }
}
