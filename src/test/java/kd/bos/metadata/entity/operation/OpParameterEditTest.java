/*
 * Tests that operation types are loaded from a resource and narrowed by model type. It also checks
 * that the operation type map includes rows added to T_BAS_Operation. Two parameter editors are
 * covered, each reading its parameter and entity metadata from the view's custom parameters.
 */
package kd.bos.metadata.entity.operation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationType;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.DesignerData;

class OpParameterEditTest {

    /**
     * Reduces a list of operation types to their keys in load order, so assertions check both
     * membership and order.
     */
    static List<String> keys(List<OperationType> types) {
        return types.stream().map(OperationType::getKey).collect(Collectors.toList());
    }

    @Test
    void operationTypesComeFromTheResourceNarrowedByModelType() {
        MetadataHost.boot();
        // With no arguments, all eight types come back in resource order.
        assertEquals(List.of("save", "delete", "new", "submit", "unsubmit", "audit", "unaudit", "donothing"),
                keys(OperationTypeLoader.loadAll()));
        // DynamicFormModel narrows the list to four types, and audit and submit are not among
        // them.
        assertEquals(List.of("save", "delete", "new", "donothing"), keys(OperationTypeLoader.loadAll("DynamicFormModel", "app", "j33")));
        assertTrue(keys(OperationTypeLoader.loadAll("MobileBillFormModel", List.of("app"), null)).contains("audit"));
        // A null model type does not narrow the list, so all eight types are returned.
        assertEquals(8, OperationTypeLoader.loadAll(null, "app", null).size());

        // The inserted row's model type is BillFormModel, and the map is expected to list it under
        // its operation type key with its id 3301.
        DB.execute(DBRoute.meta, "insert into T_BAS_Operation (FID, FKEY, FNAME, FOPERATIONTYPE, FMODELTYPE) values (?, ?, ?, ?, ?)",
                new Object[] { 3301L, "j33close", "Close", "j33close", "BillFormModel" });
        Map<String, Map<String, Object>> map = Operation.getOperationTypesMap();
        // The audit entry keeps its name from the resource, and its model type lists both models
        // it applies to.
        assertEquals("审核", map.get("audit").get("Name"));
        assertEquals("BillFormModel,BaseFormModel", map.get("audit").get("ModelType"));
        assertEquals(3301L, map.get("j33close").get("Id"));
    }

    @Test
    void parameterPluginReadsTheParameterAndTheEntityOfItsForm() {
        MetadataHost.boot();
        CustOperationParameter param = new CustOperationParameter();
        param.setParameter("{\"limit\":3}");
        ListDcxmlBinder binder = new ListDcxmlBinder(false, List.of(DataEntityType.getDataEntityType(CustOperationParameter.class)));
        // The parameter is stored as the map that the JSON serializer produces. The plugin must
        // read it back from that map form.
        Map<String, Object> stored = new DcJsonSerializer(binder).serializeToMap(param, null);

        DesignerData.View view = new DesignerData.View();
        view.showParameter.getCustomParams().put("Parameter", stored);
        // The meta context holds the items of bill "j33", which is why the plugin's main entity
        // key is "j33_bill".
        view.showParameter.getCustomParams().put("MetaContext", List.of(DesignerData.items(DesignerData.bill("j33", null))));
        CustOpParameterPlugin plugin = new CustOpParameterPlugin();
        plugin.setView(view);
        plugin.afterCreateNewData(null);
        CustOperationParameter read = (CustOperationParameter) plugin.get();
        // The plugin reads a new object with the same parameter text, not the one that was stored.
        assertNotSame(param, read);
        assertEquals("{\"limit\":3}", read.getParameter());
        // Later get calls return the object that was read the first time.
        assertSame(read, plugin.get());
        assertEquals("j33_bill", plugin.getMainEntity().getKey());
        assertTrue(plugin.check(new StringBuilder()));

        CustOpParameterPlugin fresh = new CustOpParameterPlugin();
        fresh.setView(new DesignerData.View());
        // With no stored parameter, get still returns an object, one whose parameter is null, and
        // there is no entity metadata.
        assertNull(((CustOperationParameter) fresh.get()).getParameter());
        assertNull(fresh.getEntityMetadata());
    }

    @Test
    void bizRuleEditCopiesTheSavedParameterOntoTheModel() {
        // The bill is saved first so that the metadata cache can return the "j33b_bill" type used
        // by the model.
        DesignerData.saveBill("j33b");
        DesignerData.View view = new DesignerData.View();
        DesignerData.Model model = new DesignerData.Model(EntityMetadataCache.getDataEntityType("j33b_bill"));
        view.model = model;
        // The stored parameter holds "billno" and a key the bill does not have. Only billno is
        // expected to be copied onto the model.
        Map<String, Object> service = Map.of("Key", "rule1", "Name", "Rule", "RuleType", "check",
                "Parameter", "{\"billno\":\"A-1\",\"unknown\":1}");
        view.showParameter.getCustomParams().put("service", SerializationUtils.toJsonString(service));
        view.showParameter.getCustomParams().put("MetaContext", List.of(DesignerData.items(DesignerData.bill("j33b", null))));
        // An empty anonymous subclass is enough here, because the tested behaviour lives in the
        // abstract class.
        AbstractOpBizRuleParameterEdit edit = new AbstractOpBizRuleParameterEdit() {
        };
        edit.setView(view);
        edit.afterCreateNewData(null);
        assertEquals(Map.of("billno", "A-1"), model.values);
        assertEquals("rule1", edit.getOpBizRule().getKey());
        assertEquals("Rule", edit.getOpBizRule().getName().toString());
        assertEquals("j33b_bill", edit.getEntityNumber());
        assertEquals("A-1", edit.getOriParameterValue("billno", "x"));
        // A key missing from the saved parameter gives back the default passed in.
        assertEquals("x", edit.getOriParameterValue("qty", "x"));
    }
}
