/*
 * Round-trips a sample bill through the designer format. It saves a bill under an app row that has
 * a database route, loads the designer map back, overrides the app id and the enabled flag, and
 * converts the map while en_US is an enabled language. The checks show the converted form is bound
 * to its entity, picks up the app's route, keeps the overrides and English names, and saves again.
 */
package kd.bos.metadata.dao.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.inte.api.IInteService;
import kd.bos.inte.api.InteService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.SampleBill;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.service.ServiceFactory;

class FormMetadataConverterTest {

    @Test
    void designerPayloadBecomesABoundFormThatSaves() {
        // The app row carries the route 'cvt_route', which the converted root entity is expected
        // to pick up from the app id.
        DB.execute(DBRoute.meta, "insert into T_META_BIZAPP (FID, FNUMBER, FTYPE, FDBROUTE) values ('cvtapp000001', 'cvt_app', '0', 'cvt_route')");
        FormMetadata saved = SampleBill.form("cvtbill00001", "cvt_bill");
        saved.setBizappId("cvtapp000001");
        assertEquals(Boolean.TRUE, SampleBill.save(saved).get("success"));
        Map<String, Object> content = MetadataDao.loadDesignerMetadata("cvtbill00001");
        content.put("bizappid", "cvtapp000001");
        content.put("enabled", Boolean.FALSE);

        InteService inte = (InteService) ServiceFactory.getService(IInteService.class);
        // English names survive conversion only while en_US is enabled; the finally block restores
        // zh_CN alone even if conversion throws.
        inte.setEnabledLangs("zh_CN", "en_US");
        FormMetadata form;
        try {
            form = (FormMetadata) new FormMetadataConverter().convertTo(content);
        } finally {
            inte.setEnabledLangs("zh_CN");
        }
        EntityMetadata entity = form.getEntityMetadata();
        // assertSame rather than assertEquals: the root element must hold the very root entity
        // object of the entity metadata.
        assertSame(entity.getRootEntity(), form.getRootAp().getEntity());
        assertEquals("cvt_bill", entity.getKey());
        assertEquals("cvtapp000001", entity.getBizappId());
        assertEquals("cvt_route", entity.getRootEntity().getdbRoute());
        assertEquals(Boolean.FALSE, entity.isEnabled());
        assertEquals("Demo bill", form.getName().get("en_US"));
        assertEquals("Quantity", entity.getFieldByKey("demo_qty").getName().get("en_US"));
        assertEquals(Boolean.TRUE, SampleBill.save(form).get("success"));
    }
}
