// Stand-in for the platform's distributed-cache availability policy: carries nothing for the in-process cache.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
