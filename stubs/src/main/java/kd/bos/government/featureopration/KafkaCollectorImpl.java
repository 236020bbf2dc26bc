// Stand-in for the platform's feature-usage collector that sends to a message server: there is no
// such server here, so recording is a no-op.
package kd.bos.government.featureopration;

public class KafkaCollectorImpl implements FeatureOperationDataCollector {
    @Override
    public void record(FeatureOperationData data) {
    }
}
