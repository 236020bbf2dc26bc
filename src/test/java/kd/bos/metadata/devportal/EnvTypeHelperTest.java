/*
 * Checks how the environment type and the deploy flags are read back from system and configuration
 * properties. The test boots the host and then changes properties step by step, so each assertion
 * depends on the values set before it. The finally block resets every key it touched, even when an
 * assertion fails.
 */
package kd.bos.metadata.devportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.MetadataHost;
import kd.bos.util.ConfigurationUtil;

class EnvTypeHelperTest {

    @Test
    void environmentTypeAndDeployingFlags() {
        MetadataHost.boot();
        String[] keys = {"env.type", "host_env.type", "sys.portal.isUpdating", "sys.portal.updatingTenants"};
        try {
            // With no property set, the type is expected to be Develop and the environment not a
            // product one.
            assertEquals(EnvTypeHelper.EnvType.Develop, EnvTypeHelper.getCurrentEnvType());
            assertFalse(EnvTypeHelper.isProductEnv());
            // The padded upper-case value " PROD " is still expected to map to Product.
            System.setProperty("env.type", " PROD ");
            System.setProperty("host_env.type", "staging");
            assertEquals(EnvTypeHelper.EnvType.Product, EnvTypeHelper.getCurrentEnvType());
            // A Product env type alone is not enough: isProductEnv stays false while host_env.type
            // is "staging" and turns true only once it is "prod".
            assertFalse(EnvTypeHelper.isProductEnv());
            System.setProperty("host_env.type", "prod");
            assertTrue(EnvTypeHelper.isProductEnv());

            ConfigurationUtil.setProperty("sys.portal.isUpdating", "true");
            // With isUpdating true and no tenant map, both the cluster and the current tenant
            // count as deploying.
            assertTrue(EnvTypeHelper.isDeploying());
            assertTrue(EnvTypeHelper.isCurrentTenantDeploying());
            // An empty tenant map turns the tenant check on with no tenant upgrading.
            ConfigurationUtil.setProperty("sys.portal.updatingTenants", "{}");
            assertFalse(EnvTypeHelper.isCurrentTenantDeploying());
            assertTrue(EnvTypeHelper.isDeploying());
            ConfigurationUtil.setProperty("sys.portal.updatingTenants", "{\"host\":\"1\"}");
            ConfigurationUtil.setProperty("sys.portal.isUpdating", "false");
            // The "host" entry marks the current tenant as deploying even though the cluster flag
            // is now false.
            assertTrue(EnvTypeHelper.isCurrentTenantDeploying());
            assertFalse(EnvTypeHelper.isDeploying());
            // Unreadable JSON falls back to the cluster flag.
            ConfigurationUtil.setProperty("sys.portal.updatingTenants", "not json");
            // The cluster flag was set to "false" above, so the fallback gives false here.
            assertFalse(EnvTypeHelper.isCurrentTenantDeploying());
        } finally {
            for (String key : keys) {
                ConfigurationUtil.setProperty(key, null);
            }
        }
    }
}
