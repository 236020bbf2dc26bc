/*
 * For every account in the current environment, builds a multimap from upper-cased cloud number to
 * the numbers of that cloud's type '0' business apps. Each account runs as its own task on a
 * 16-thread pool, with a fresh RequestContext carrying its account and tenant id and a new
 * transaction. Results go into a concurrent map keyed by account id. A latch counted down once per
 * account lets the caller wait up to 60 seconds and then return whatever has been collected.
 */
package kd.bos.metadata.dao.designer;

import com.google.common.collect.HashMultimap;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.exception.KDException;
import kd.bos.instance.AppCloudMapping;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.thread.ThreadLifeCycleManager;

public class AppCloudMappingImplement implements AppCloudMapping {

    private static Log log = LogFactory.getLog(AppCloudMappingImplement.class);

    @Override
    public Map<String, HashMultimap<String, String>> getAppidsInClouds() {
        List<Account> accounts = null;
        try {
            // If accounts cannot be loaded, the error is logged and an empty map is returned
            // rather than null.
            accounts = AccountUtils.getAllAccountsOfCurrentEnv();
        } catch (KDException kdException) {
            log.error(kdException);
            return Collections.emptyMap();
        }
        // Concurrent because tasks write to it from pool threads.
        final Map<String, HashMultimap<String, String>> retVal = new ConcurrentHashMap<>(2);
        ExecutorService es = Executors.newFixedThreadPool(16);
        // One count per account; every task counts down in finally, so a failed task still
        // releases its share.
        final CountDownLatch latch = new CountDownLatch(accounts.size());
        accounts.forEach(account -> {
            es.submit(() -> {
                try {
                    HashMultimap<String, String> mulmap = HashMultimap.create();

                    ThreadLifeCycleManager.start();
                    // The new context carries this account and tenant before the query runs on the
                    // meta route.
                    RequestContext context = RequestContext.create();
                    context.setAccountId(account.getAccountId());
                    context.setTenantId(account.getTenantId());

                    // requiresNew gives each query its own transaction, closed by
                    // try-with-resources.
                    try (TXHandle h = TX.requiresNew()) {
                        // 获取每一个云对应的云编码和应用编码
                        String sql = "select a.fnumber cloudid, b.fnumber appid from T_META_BIZCLOUD a inner join T_META_BIZAPP b on a.fid=b.FBIZCLOUDID where b.FTYPE = '0' ";
                        DB.query(DBRoute.meta, sql, new Object[0], new ResultSetHandler<Map<String, Set<String>>>() {
                            @Override
                            public Map<String, Set<String>> handle(ResultSet rs) throws Exception {
                                while (rs.next()) {
                                    // Cloud numbers are upper-cased so "fi" and "FI" share one
                                    // key; HashMultimap drops duplicate cloud/app pairs.
                                    String cloudid = rs.getString("cloudid").toUpperCase();
                                    String appid = rs.getString("appid");
                                    mulmap.put(cloudid, appid);
                                }
                                // Results flow through mulmap, so the handler's return value is
                                // unused.
                                return null;
                            }
                        });
                    }

                    // An empty map is logged but still stored for the account.
                    if (mulmap.size() == 0) {
                        log.error("table 'T_META_BIZAPP' does not have data for FTYPE = '0' ");
                    }
                    retVal.put(account.getAccountId(), mulmap);
                } catch (Exception e1) {
                    log.error(e1);
                    throw e1;
                } finally {
                    latch.countDown();
                }
            });
        });
        try {
            // Waits at most 60 seconds; on timeout the result is logged as false and unfinished
            // accounts are missing from the map.
            boolean await = latch.await(60, TimeUnit.SECONDS);
            log.info(String.valueOf(await));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error(e);
            // On interruption the partial map is returned.
            return retVal;
        } finally {
            // shutdown lets running tasks finish, so they may still add entries to the returned
            // map.
            es.shutdown();
        }
        return retVal;
    }

}
