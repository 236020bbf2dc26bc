// Stand-in for the platform's feature-usage record: a feature code and its description.
package kd.bos.government.featureopration;

public class FeatureOperationData {
    private final String code;
    private final String description;

    public FeatureOperationData(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
