/*
 * Builds print templates from a root, a data grid with a row and a cell, a layout row and cell, a
 * text bound to a bill field, and an amount control. It checks what createIndex derives: inherited
 * data sources and colours, a parent for orphan controls, root and leaf lists, bind fields and the
 * integer format id. It also checks the designer payload, an XML round trip through
 * MetadataSerializer, and dynamic types parsed from a custom data source. The last test contrasts
 * a forced index rebuild with an unforced one.
 */
package kd.bos.metadata.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.MetadataHost;
import kd.bos.metadata.DesignerData;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.print.control.Amount;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.DataGrid;
import kd.bos.metadata.print.control.DataRow;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutRow;
import kd.bos.metadata.print.control.Text;

class PrintMetadataTest {

    /** Root, a grid on entry "entry" with a row and a quantity cell, a layout row and cell, a text and an amount. */
    static PrintMetadata template(String p, String entityId) {
        PrintMetadata pm = new PrintMetadata();
        PrintFormAp root = DesignerData.el(new PrintFormAp(), p, p + "_print", "Print", null);
        root.setBackColor("#eee");
        // The root's inteFormat JSON holds the id that createIndex copies to the Amount control as
        // 42L.
        root.setInteFormat("{\"id\":\"42\"}");
        pm.getItems().add(root);
        DataGrid grid = DesignerData.el(new DataGrid(), p + "g", "grid", null, p);
        grid.setDataSource("entry");
        pm.getItems().add(grid);
        pm.getItems().add(DesignerData.el(new DataRow(), p + "r", "row", null, p + "g"));
        DataCell cell = DesignerData.el(new DataCell(), p + "c", "cell", null, p + "r");
        cell.setBindField("qty");
        pm.getItems().add(cell);
        LayoutRow lrow = DesignerData.el(new LayoutRow(), p + "lr", "lrow", null, p);
        lrow.setForeColor("#f00");
        pm.getItems().add(lrow);
        pm.getItems().add(DesignerData.el(new LayoutCell(), p + "lc", "lcell", null, p + "lr"));
        // The text has no parent, so indexing assigns it to the root.
        Text text = DesignerData.el(new Text(), p + "t", "text", null, null);
        text.setBindType("field");
        text.setBindField("billno");
        // Its data source is the bill key, so its bind field is listed under that source rather
        // than under entry.
        text.setDataSource(p + "_bill");
        pm.getItems().add(text);
        pm.getItems().add(DesignerData.el(new Amount(), p + "a", "amount", null, p));
        pm.setModelType("PrintModel");
        pm.setEntityId(entityId);
        pm.setId(p);
        pm.setName(new LocaleString("Print"));
        return pm;
    }

    @Test
    void printTemplateIndexesItsControlsAndBuildsTheDesignerPayload() {
        String baseId = DesignerData.saveBasedata("j35");
        PrintMetadata pm = template("j35", baseId);
        pm.createIndex();
        assertEquals("entry", pm.getItem("j35c").getDataSource(), "a cell takes its row's source, the row its grid's");
        assertEquals("#f00", pm.getItem("j35lc").getForeColor());
        assertEquals("j35", pm.getItem("j35t").getParentId(), "a control without parent goes to the root");
        assertEquals(42L, ((Amount) pm.getItem("j35a")).getInteFormatId());
        // Grid cell fields are qualified by their entry (entry.qty), while the text's field stays
        // bare under its own source.
        assertEquals(Map.of("entry", Set.of("entry.qty"), "j35_bill", Set.of("billno")), pm.getBindFields());
        assertEquals(List.of("j35g", "j35lr", "j35t", "j35a"), pm.getRootItems().stream().map(c -> c.getId()).collect(Collectors.toList()));
        assertEquals(List.of("j35", "j35r", "j35c", "j35lc"), pm.getLeafItems().stream().map(c -> c.getId()).collect(Collectors.toList()));

        Map<String, Object> design = pm.buildDesignMeta("zh_CN");
        // The entity tree is that of the entity the template names, whose key here is j35_mat.
        assertEquals("j35_mat", ((Map<?, ?>) design.get("entitytree")).get("id"));
        assertEquals("Print", design.get("caption"));
        assertEquals("j35_print", ((Map<?, ?>) design.get("formmeta")).get("Key"));
        assertEquals(4, ((List<?>) ((Map<?, ?>) design.get("ui")).get("Items")).size());

        MetadataSerializer ser = new MetadataSerializer("PrintModel");
        // A diff against null serializes the whole template; bind fields and the inherited colour
        // survive once the read copy is indexed.
        PrintMetadata read = (PrintMetadata) ser.deserializeFromXml(ser.buildDiffXml(pm, null), null);
        read.createIndex();
        assertEquals(pm.getBindFields(), read.getBindFields());
        assertEquals("#f00", read.getItem("j35lc").getForeColor());
    }

    @Test
    void customDataSourceGivesOneTypePerEntry() {
        MetadataHost.boot();
        PrintMetadata pm = template("j35b", null);
        pm.createIndex();
        // Without a custom data source there are no types.
        assertTrue(pm.getDynamicObjectTypes().isEmpty());
        pm = template("j35b", null);
        // dsdata is a JSON string nested inside JSON: source ds1 declares qty as Decimal, memo
        // without a type, and one field with an empty name.
        pm.getRootAp().setCustomDataSource("{\"dsentry\":[{\"dsnumber\":\"ds1\",\"dsdata\":"
                + "\"{\\\"queryfieldentry\\\":[{\\\"fieldname\\\":\\\"qty\\\",\\\"datatype\\\":\\\"Decimal\\\"},"
                + "{\\\"fieldname\\\":\\\"memo\\\"},{\\\"fieldname\\\":\\\"\\\"}]}\"}]}");
        DynamicObjectType ds = pm.getDynamicObjectTypes().get("ds1");
        // The blank-named field is skipped, leaving two properties; Decimal maps to BigDecimal and
        // a missing datatype to String.
        assertEquals(2, ds.getProperties().size());
        assertEquals(BigDecimal.class, ds.getProperties().get("qty").getPropertyType());
        assertEquals(String.class, ds.getProperties().get("memo").getPropertyType());

        pm = template("j35c", null);
        // Even with the root's inteFormat cleared, the unforced createIndex still yields 42, while
        // the forced call recomputes the id as 0.
        pm.getRootAp().setInteFormat(null);
        pm.createIndex();
        assertEquals(42L, ((Amount) pm.getItem("j35ca")).getInteFormatId(), "an unforced call keeps the index");
        pm.createIndex(true);
        assertEquals(0L, ((Amount) pm.getItem("j35ca")).getInteFormatId());
        // The row still has one child after the forced rebuild, so rebuilding does not attach the
        // cell a second time.
        assertEquals(1, ((DataRow) pm.getItem("j35cr")).get().size(), "a forced rebuild attaches each child once");
    }
}
