/*
 * Serializable pair of parameter maps, delParams and insParams, keyed by string with untyped
 * values. Both stay null until their setters run, and serializing needs the stored values to be
 * serializable too.
 */
package kd.bos.metadata.dao.multilang;

import java.io.Serializable;
import java.util.Map;

public class SqlParam implements Serializable {

    private static final long serialVersionUID = 7949279981536194409L;

    private Map<String, Object> delParams;

    private Map<String, Object> insParams;

    public Map<String, Object> getDelParams() {
        return delParams;
    }

    public void setDelParams(Map<String, Object> delParams) {
        this.delParams = delParams;
    }

    public Map<String, Object> getInsParams() {
        return insParams;
    }

    public void setInsParams(Map<String, Object> insParams) {
        this.insParams = insParams;
    }
}
