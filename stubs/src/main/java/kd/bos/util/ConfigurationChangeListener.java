// Stand-in for the platform's configuration listener: told when an observed setting changes.
package kd.bos.util;

public interface ConfigurationChangeListener {
    void onChange(Object key, Object newValue);
}
