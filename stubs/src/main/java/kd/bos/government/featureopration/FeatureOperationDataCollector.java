// Stand-in for the platform's feature-usage collector contract: records one feature use.
package kd.bos.government.featureopration;

public interface FeatureOperationDataCollector {
    void record(FeatureOperationData data);
}
