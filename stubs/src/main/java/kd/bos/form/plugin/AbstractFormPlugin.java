// Stand-in for the platform's form plug-in base: holds the view the host hands in and the event hooks the host calls.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;

public class AbstractFormPlugin implements ClickListener {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    /** Registers this plug-in as click listener of each control of the view with one of the keys. */
    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control ctl = view.getControl(key);
            if (ctl != null) {
                ctl.addClickListener(this);
            }
        }
    }

    public void initialize() {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    @Override
    public void click(EventObject evt) {
    }
}
