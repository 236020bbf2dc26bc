package kd.bos.metadata.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MetadataDaoDesignerTest {

    @Test
    @SuppressWarnings("unchecked")
    void designerPayloadOfASavedBill() {
        assertEquals(Boolean.TRUE, SampleBill.save("dsgbill00001", "dsg_bill").get("success"));
        Map<String, Object> meta = MetadataDao.loadDesignerMetadata("dsgbill00001");
        assertEquals("dsgbill00001", meta.get("id"));
        assertEquals("Demo bill", meta.get("caption"));
        assertEquals("zh_CN", meta.get("language"));
        Map<String, Object> form = (Map<String, Object>) meta.get("formmeta");
        assertEquals("dsg_bill", form.get("Key"));
        assertEquals(5, ((List<Object>) form.get("Items")).size());
        Map<String, Object> entity = (Map<String, Object>) meta.get("entitymeta");
        assertEquals("tk_dsg_bill", ((Map<String, Object>) ((List<Object>) entity.get("Items")).get(0)).get("TableName"));
        Map<String, Object> ui = (Map<String, Object>) meta.get("ui");
        assertEquals("BillFormAp", ui.get("Type"));
        assertEquals(3, ((List<Object>) ui.get("Items")).size());
        assertNull(MetadataDao.loadDesignerMetadata("dsgnone00001"));
    }
}
