/*
 * View of a card entry: the container that holds the card rows.
 */
package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CardEntryViewAp extends ContainerAp<Container> {

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "cardentryview");
        return ctl;
    }
}
