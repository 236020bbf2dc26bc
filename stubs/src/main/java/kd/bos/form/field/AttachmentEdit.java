// Stand-in for the platform's attachment editor: a BasedataEdit with the upload progress bar flag FieldAp sets by reflection.
package kd.bos.form.field;

public class AttachmentEdit extends BasedataEdit {
    private boolean uploadProgressBar;

    public boolean isUploadProgressBar() {
        return uploadProgressBar;
    }

    public void setUploadProgressBar(boolean uploadProgressBar) {
        this.uploadProgressBar = uploadProgressBar;
    }
}
