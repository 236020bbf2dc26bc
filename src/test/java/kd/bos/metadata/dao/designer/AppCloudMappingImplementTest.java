/*
 * Checks that apps of type '0' are grouped per account under their cloud's number in upper case,
 * so two clouds whose numbers differ only in case land in one set.
 */
package kd.bos.metadata.dao.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.host.MetadataHost;

class AppCloudMappingImplementTest {

    @Test
    void appsOfTypeZeroAreListedPerAccountUnderTheUpperCasedCloudNumber() {
        MetadataHost.boot();
        // The two cloud rows 'j39fi' and 'J39FI' both map to the key J39FI, which is why apps from
        // both clouds appear in one set.
        DB.execute(DBRoute.meta, "insert into T_META_BIZCLOUD(FID,FNUMBER) values('j39c','j39fi'),('j39d','J39FI')");
        String app = "insert into T_META_BIZAPP(FID,FNUMBER,FBIZCLOUDID,FTYPE) values(?,?,?,?)";
        DB.execute(DBRoute.meta, app, new Object[] {"j39a1", "j39_gl", "j39c", "0"});
        DB.execute(DBRoute.meta, app, new Object[] {"j39a2", "j39_ap", "j39d", "0"});
        // This app has type '1', so it is left out of the expected set.
        DB.execute(DBRoute.meta, app, new Object[] {"j39a3", "j39_ext", "j39c", "1"});
        var byAccount = new AppCloudMappingImplement().getAppidsInClouds();
        assertEquals(Set.of("j39_gl", "j39_ap"), byAccount.get(RequestContext.get().getAccountId()).get("J39FI"));
    }
}
