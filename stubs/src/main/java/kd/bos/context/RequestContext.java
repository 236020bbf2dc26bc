// Stand-in for the platform's request context: account, tenant, user and language of the current
// request, held per thread (inherited by threads started from it). The start calls create() and the setters.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static final InheritableThreadLocal<RequestContext> CURRENT = new InheritableThreadLocal<>();

    private String accountId;
    private String tenantId;
    private String tenantCode;
    private String userId;
    private Lang lang = Lang.zh_CN;

    /** Makes a new, empty context the current one of this thread and returns it. */
    public static RequestContext create() {
        RequestContext ctx = new RequestContext();
        set(ctx);
        return ctx;
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    /** Makes the given context current on this thread (used to carry it into pool threads). */
    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return userId == null || userId.isEmpty() ? 0L : Long.parseLong(userId);
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
