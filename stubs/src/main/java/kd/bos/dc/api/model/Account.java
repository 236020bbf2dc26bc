// Stand-in for the platform's data-center account: its account and tenant ids.
package kd.bos.dc.api.model;

public class Account {
    private String accountId;
    private String tenantId;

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
}
