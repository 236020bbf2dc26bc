// Stand-in for the platform's form view: what a plug-in or helper asks of the open form (controls, model, caches, dialogs, closing).
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    Control getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void returnDataToParent(Object data);

    void close();
}
