// Stand-in for the platform's page cache: per-page string values, small and big, kept by the host for a form view.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    String getBigObject(String key);

    void putBigObject(String key, String value);
}
