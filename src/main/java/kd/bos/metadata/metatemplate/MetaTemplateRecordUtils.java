/*
 * Sends feature usage records when a new fragment combination is created, with one event type for
 * mobile and one for PC, through a single collector shared by both static methods.
 */
package kd.bos.metadata.metatemplate;

import kd.bos.government.featureopration.FeatureOperationData;
import kd.bos.government.featureopration.FeatureOperationDataCollector;
import kd.bos.government.featureopration.KafkaCollectorImpl;

class MetaTemplateRecordUtils {

    private static final FeatureOperationDataCollector reporter = new KafkaCollectorImpl();

    static void recordMobNewCombCount(){
        reporter.record(new FeatureOperationData("FB-20251202-0023", "mobile combination"));
    }

    static void recordPCNewCombCount(){
        reporter.record(new FeatureOperationData("FB-20251202-0022", "pc combination"));
    }


}
