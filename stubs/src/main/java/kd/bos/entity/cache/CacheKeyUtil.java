// Stand-in for the platform's cache key helper: the account of the current request names the cache region.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public final class CacheKeyUtil {
	private CacheKeyUtil() {
	}

	public static String getAcctId() {
		RequestContext ctx = RequestContext.get();
		return ctx == null ? null : ctx.getAccountId();
	}
}
