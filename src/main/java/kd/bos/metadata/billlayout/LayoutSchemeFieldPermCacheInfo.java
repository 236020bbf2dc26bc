/*
 * Holds one layout scheme's computed differential list, together with the scheme modify time it
 * was built from and when it entered the cache. BillLayoutReader reuses an instance only while
 * isCacheOverTime is false and the stored modify time matches the scheme's current one; otherwise
 * it replaces the instance. getDeffControlInfos hands out a copy of the list but not of its
 * elements.
 */
package kd.bos.metadata.billlayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import kd.bos.entity.DifferentialControlInfo;

/**
 * 布局方案字段权限缓存
 */
class LayoutSchemeFieldPermCacheInfo {

    /**
     * 36,000,000 ms is 10 hours.
     */
    private static final long TIME_OUT_MS = 36000000L; // 10小时

    private long schemeId;

    private long modifyTime;

    private long cacheTime;// 该部分信息进入缓存的时间,用于判断移除

    private List<DifferentialControlInfo> deffControlInfos;

    public LayoutSchemeFieldPermCacheInfo(long schemeId, long modifyTime) {
        super();
        this.deffControlInfos = new ArrayList<>(10);

        this.schemeId = schemeId;
        this.modifyTime = modifyTime;
        // cacheTime is read only by isTimeOut; isCacheOverTime works from cacheDate instead.
        this.cacheTime = System.currentTimeMillis();
    }

    public long getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(long schemeId) {
        this.schemeId = schemeId;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    @Deprecated
    public boolean isTimeOut() {
        long currTime = System.currentTimeMillis();
        long offsetTime = currTime - this.cacheTime;
        return offsetTime > TIME_OUT_MS;
    }

    public List<DifferentialControlInfo> getDeffControlInfos() {
        return new ArrayList<>(deffControlInfos);
    }

    public void setDeffControlInfos(List<DifferentialControlInfo> deffControlInfos) {
        // Stores the caller's list itself and marks each element as locally cached, so the list
        // BillLayoutReader returns on a miss is the one held here.
        this.deffControlInfos = deffControlInfos;
        for (DifferentialControlInfo controlInfo : this.deffControlInfos) {
            controlInfo.setLocalCache(true);
        }
    }

    private AtomicBoolean extendExpired = new AtomicBoolean(false);

    private Date cacheDate = new Date();

    /**
     * Example with cacheDate at 0h: at 10h01 the window is exceeded, so the first such call moves
     * cacheDate forward 10 minutes and still returns true. Once the extension is spent, later
     * calls return whether now is past the shifted window: false at 10h05, true at 10h11.
     * compareAndSet lets only one caller apply the shift.
     */
    public boolean isCacheOverTime() {
        Date currDate = new Date();
        if (cacheDate == null) {
            cacheDate = new Date();
        }
        boolean result = false;
        Function<Date, Boolean> comparetor = new Function<Date, Boolean>() {
            @Override
            public Boolean apply(Date cacheTime) {
                return currDate.getTime() - cacheTime.getTime() > TIME_OUT_MS;
            }
        };
        if (comparetor.apply(cacheDate)) { // 超时
            if (extendExpired.compareAndSet(false, true)) { // 仅第一次超时时延期10分钟
                cacheDate = new Date(cacheDate.getTime() + 600000L);
                result = true;
            } else { // 无法延期
                result = comparetor.apply(cacheDate);
            }
        }
        return result;
    }

}
