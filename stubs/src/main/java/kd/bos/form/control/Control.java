// Stand-in for the platform's runtime control: a bean with the key, style, lock and visibility a control model copies onto it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.events.ClickListener;

public class Control {
    private String key;
    private String customeStyles;
    private String lock;
    private int lockIntegerVal;
    private boolean invisible;
    private int visibleIntegerVal;
    private boolean designHidden;
    private Map<String, Object> customProperties = new HashMap<>();
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCustomeStyles() {
        return customeStyles;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public int getLockIntegerVal() {
        return lockIntegerVal;
    }

    public void setLockIntegerVal(int lockIntegerVal) {
        this.lockIntegerVal = lockIntegerVal;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public int getVisibleIntegerVal() {
        return visibleIntegerVal;
    }

    public void setVisibleIntegerVal(int visibleIntegerVal) {
        this.visibleIntegerVal = visibleIntegerVal;
    }

    public boolean isDesignHidden() {
        return designHidden;
    }

    public void setDesignHidden(boolean designHidden) {
        this.designHidden = designHidden;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, Object> customProperties) {
        this.customProperties = customProperties;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** The host's click on this control: each registered listener gets an event with this control as source. */
    public void click() {
        EventObject evt = new EventObject(this);
        for (ClickListener l : new ArrayList<>(clickListeners)) {
            l.click(evt);
        }
    }
}
