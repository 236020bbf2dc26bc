// Stand-in for the platform's account directory: this host runs one account, the one of the current
// request context (none without a context).
package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dc.api.model.Account;

public class AccountUtils {
    public static List<Account> getAllAccountsOfCurrentEnv() {
        List<Account> accounts = new ArrayList<>(1);
        RequestContext ctx = RequestContext.get();
        if (ctx != null && ctx.getAccountId() != null) {
            Account account = new Account();
            account.setAccountId(ctx.getAccountId());
            account.setTenantId(ctx.getTenantId());
            accounts.add(account);
        }
        return accounts;
    }
}
