/*
 * Caches the differential control entries of one bill type, along with that bill type's modify
 * time and timestamps for when the entry should be rechecked or expire. A caller tests
 * needCheckVersion, compares versions, then calls resetLastCheckVersionTime so the next check
 * waits another interval. isCacheOverTime gives a separate ten-hour expiry test, guarded by an
 * AtomicBoolean so only one caller gets the first expiry signal.
 */
package kd.bos.metadata.billtype;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import kd.bos.entity.DifferentialControlInfo;

class BillTypeControlCacheInfo {
	/**
	 * 10*60*60*1000 = 36,000,000 ms, ten hours; both isTimeOut and isCacheOverTime compare against
	 * it.
	 */
	private static final long TIME_OUT_MS = 10*60*60*1000L;
	
	//检查间隔（目前只有10分钟）
	private static final long RECHECK_TIMEINTERVAL=10*60*1000L;
	
	private long billTypeId;
	private long billTypeModifyTime;
	
	private long cacheTime;
	
	private List<DifferentialControlInfo> deffControlInfos = new ArrayList<>(10);

	private long lastCheckVersionTimeMillis; 
	
	public BillTypeControlCacheInfo(long billTypeId, long billTypeModifyTime) {
		super();
		this.billTypeId = billTypeId;
		this.billTypeModifyTime = billTypeModifyTime;
		long cur = System.currentTimeMillis();
		this.cacheTime = cur;
		lastCheckVersionTimeMillis=cur;
	}

	public long getBillTypeId() {
		return billTypeId;
	}

	public void setBillTypeId(long billTypeId) {
		this.billTypeId = billTypeId;
	}

	public long getBillTypeModifyTime() {
		return billTypeModifyTime;
	}

	public void setBillTypeModifyTime(long billTypeModifyTime) {
		this.billTypeModifyTime = billTypeModifyTime;
	}
	
	@Deprecated
	public boolean isTimeOut() {
		long currTime = System.currentTimeMillis();
		long offsetTime = currTime - this.cacheTime;
		return offsetTime > TIME_OUT_MS;
	}
	public List<DifferentialControlInfo> getDeffControlInfos() {
		// Returns a shallow copy, so callers can reorder or drop entries without touching the
		// cached list, though the entries themselves are shared.
		return new ArrayList<>(deffControlInfos);
	}

	public void setDeffControlInfos(List<DifferentialControlInfo> deffControlInfos) {
		// Keeps the passed list itself and marks every entry as locally cached; a null list throws
		// here.
		this.deffControlInfos = deffControlInfos;
		for(DifferentialControlInfo controlInfo:this.deffControlInfos) {
			controlInfo.setLocalCache(true);
		}
	}
	
	/**
	 * <p>判断是否需要检查内存与缓存的版本一致性</p>
	 */
	public boolean needCheckVersion() {
		//当前时间-最后检查的时间
		long currTime = System.currentTimeMillis();
		long offsetTime = currTime - this.lastCheckVersionTimeMillis;
		return offsetTime > RECHECK_TIMEINTERVAL;
	}

	/**
	 * <p>[仅限在需要检查一致性的判断完之后调用]重置最后检查版本的时间</p>
	 * 
	 */
	public void resetLastCheckVersionTime() {
		this.lastCheckVersionTimeMillis=System.currentTimeMillis();
	}
	/**
	 * Only flips from false to true in this class, so the ten-minute extension in isCacheOverTime
	 * is granted once per instance.
	 */
	private AtomicBoolean extendExpired = new AtomicBoolean(false);
    private Date cacheDate = new Date();

    public boolean isCacheOverTime() {
        Date currDate = new Date();
        if (cacheDate == null) {
            cacheDate = new Date();
        }
        boolean result = false;
        Function<java.util.Date, Boolean> comparetor = new Function<Date, Boolean>() {
           @Override
           public Boolean apply(Date cacheTime) {
               return currDate.getTime() - cacheTime.getTime() > TIME_OUT_MS;
           }
       };
       // Example: cached at 0:00 and first checked at 10:01, this caller gets true and cacheDate
       // moves to 0:10; another caller at 10:05 sees 9h55m and gets false; at 10:11 callers get
       // true again.
       if (comparetor.apply(cacheDate)) {
           if (extendExpired.compareAndSet(false, true)) {
               this.cacheDate = new Date(cacheDate.getTime() + RECHECK_TIMEINTERVAL);
               result = true;
           } else {
               result = comparetor.apply(cacheDate);
           }
       }
       return result;
    }
}
