// Stand-in for the platform's app-to-cloud mapping contract: implemented by the module.
package kd.bos.instance;

import java.util.Map;

import com.google.common.collect.HashMultimap;

public interface AppCloudMapping {
    /** Per account id: upper-cased cloud number to the numbers of its apps. */
    Map<String, HashMultimap<String, String>> getAppidsInClouds();
}
