/*
 * Row of a card entry: lays out the fields of one card and may name a field whose image is the
 * card's background ("bkimg", the field key).
 */
package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Container;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CardEntryRowAp extends ContainerAp<Container> {

    private String bkImgFieldId;

    @SimplePropertyAttribute(name = "BKImgFieldId")
    public String getBKImgFieldId() {
        return bkImgFieldId;
    }

    public void setBKImgFieldId(String bkImgFieldId) {
        this.bkImgFieldId = bkImgFieldId;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "cardentryrow");
        if (StringUtils.isNotBlank(bkImgFieldId) && formMetadata != null && formMetadata.getEntityMetadata() != null) {
            Field<?> field = formMetadata.getEntityMetadata().getFieldById(bkImgFieldId);
            if (field != null) {
                ctl.put("bkimg", field.getKey().toLowerCase());
            }
        }
        return ctl;
    }
}
