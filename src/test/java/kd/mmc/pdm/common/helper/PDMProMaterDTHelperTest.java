/*
 * Tests PDMProMaterDTHelper against one saved BOM. queryBOMData loads the BOM with a set of
 * standard fields. setOtherFieldValueByBOM fills a pdm_promaterdt form from the BOM and keeps or
 * clears the chosen process route according to the BOM version's dates. queryStepEntry and
 * queryChildRowStepEntry turn the BOM entry's qtyentry rows into StepEntryObj values scaled by a
 * caller's numerator and denominator. The @Before method saves a fresh BOM for every test, so no
 * test sees another test's records.
 */
package kd.mmc.pdm.common.helper;

import static kd.mmc.pdm.common.Records.date;
import static kd.mmc.pdm.common.Records.row;
import static kd.mmc.pdm.common.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormView;
import kd.mmc.pdm.common.Records;
import kd.mmc.pdm.common.objectbeen.StepEntryObj;

public class PDMProMaterDTHelperTest {
    private DynamicObject material;
    private DynamicObject bom;

    @Before
    public void saveBom() {
        DynamicObject org = save("bos_org");
        material = Records.material(Records.unique("M"));
        // The BOM version runs from 2026-01-01 to 2026-12-31. The route tests check each route
        // against this range.
        DynamicObject version = save("bd_bomversion_new", "number", Records.unique("V"), "type", "A",
                "material", material, "effectdate", date("2026-01-01"), "invaliddate", date("2026-12-31"));
        // materialid is set here as well as material, and the load test expects it to be absent
        // from what queryBOMData returns.
        bom = Records.create("pdm_mftbom", "number", Records.unique("BOM"), "createorg", org, "material", material,
                "materialid", material, "version", version, "type", save("mpdm_bomtype"));
        // One entry row with a numerator of 5, with two qtyentry rows below it.
        DynamicObject entry = row(bom, "entry", "entrymaterial", Records.material(Records.unique("C")),
                "entryqtynumerator", new BigDecimal("5"));
        // First step: batches 1 to 10, step fixed, 5/4, fixed scrap 0.5 and scrap rate 0.1.
        row(entry, "qtyentry", "qtyentrybatchstartqty", new BigDecimal("1"), "qtyentrybatchendqty", new BigDecimal("10"),
                "qtyentryisstepfix", true, "qtyentryqtynumerator", new BigDecimal("5"),
                "qtyentryqtydenominator", new BigDecimal("4"), "qtyentryfixscrap", new BigDecimal("0.5"),
                "qtyentryscraprate", new BigDecimal("0.1"));
        // Second step: starts at 10 with no end, 6/4, and no scrap.
        row(entry, "qtyentry", "qtyentrybatchstartqty", new BigDecimal("10"), "qtyentryqtynumerator", new BigDecimal("6"),
                "qtyentryqtydenominator", new BigDecimal("4"));
        // Both entry levels are only in memory until the BOM is stored.
        Records.store(bom);
    }

    @Test
    public void queryBOMDataLoadsTheBomWithItsStandardFields() {
        DynamicObject loaded = PDMProMaterDTHelper.queryBOMData(bom.getPkValue());

        assertEquals(bom.getString("number"), loaded.getString("number"));
        assertEquals(material.getString("number"), loaded.getString("material.masterid.number"));
        assertEquals(date("2026-01-01"), loaded.getDate("version.effectdate"));
        DynamicObject entry = loaded.getDynamicObjectCollection("entry").get(0);
        assertEquals(new BigDecimal("5"), entry.getBigDecimal("entryqtynumerator"));
        assertEquals(2, entry.getDynamicObjectCollection("qtyentry").size());
        // The loaded record has only the fields queryBOMData asks for, so materialid is missing
        // even though it was saved.
        assertFalse(loaded.containsProperty("materialid"));
        // A null PK fails at once with a NullPointerException and this exact message, without
        // running a query.
        try {
            PDMProMaterDTHelper.queryBOMData(null);
            fail();
        } catch (NullPointerException e) {
            assertEquals("BOM PK is null", e.getMessage());
        }
    }

    @Test
    public void setOtherFieldValueByBOMFillsTheFormAndDropsARouteNotValidOverTheVersionDates() {
        // This route's version starts on 2026-03-01, after the BOM version's effect date, so it
        // does not cover the whole range from 2026-01-01 to 2026-12-31.
        DynamicObject outside = route(date("2026-03-01"), date("2026-12-31"));
        FormDataModel model = new FormDataModel("pdm_promaterdt");
        FormView view = new FormView();
        model.setValue("processroute", outside.getPkValue());
        // A workprocedure row is added so the test can see whether it is cleared along with the
        // route.
        row(model.getDataEntity(), "workprocedure");

        PDMProMaterDTHelper.setOtherFieldValueByBOM(model, view, PDMProMaterDTHelper.queryBOMData(bom.getPkValue()));

        // The product comes from the BOM's material and is then locked on the view.
        assertEquals(material.getPkValue(), ((DynamicObject) model.getValue("product")).getPkValue());
        assertFalse(view.isEnable("product"));
        assertEquals(date("2026-01-01"), model.getValue("effectdate"));
        assertEquals(date("2026-12-31"), model.getValue("invaliddate"));
        // The route that does not cover the range is cleared, and the workprocedure rows go with
        // it.
        assertNull(model.getValue("processroute"));
        assertTrue(model.getEntryEntity("workprocedure").isEmpty());
    }

    @Test
    public void setOtherFieldValueByBOMKeepsARouteOfTheProductValidOverTheVersionDates() {
        // Starts on 2025-06-01 and ends on 2027-12-31, so it covers the whole version range.
        DynamicObject valid = route(date("2025-06-01"), date("2027-12-31"));
        FormDataModel model = new FormDataModel("pdm_promaterdt");
        model.setValue("processroute", valid.getPkValue());
        row(model.getDataEntity(), "workprocedure");

        PDMProMaterDTHelper.setOtherFieldValueByBOM(model, new FormView(), PDMProMaterDTHelper.queryBOMData(bom.getPkValue()));

        // A covering route of the product stays, and its workprocedure row is not touched.
        assertEquals(valid.getPkValue(), ((DynamicObject) model.getValue("processroute")).getPkValue());
        assertEquals(1, model.getEntryEntity("workprocedure").size());
    }

    @Test
    public void queryStepEntryScalesEachQtyRowByTheCallersFraction() {
        DynamicObject entry = PDMProMaterDTHelper.queryBOMData(bom.getPkValue()).getDynamicObjectCollection("entry").get(0);

        // Trace of the first row: 5 times 2 gives a final numerator of 10, and 4 times 3 gives a
        // final denominator of 12.
        List<StepEntryObj> steps = PDMProMaterDTHelper.queryStepEntry(entry, new BigDecimal("2"), new BigDecimal("3"));

        assertEquals(2, steps.size());
        StepEntryObj first = steps.get(0);
        assertEquals(0, new BigDecimal("10").compareTo(first.getQtyMole()));
        assertEquals(0, new BigDecimal("12").compareTo(first.getQtyDeno()));
        // The parent entry id is the BOM entry row's pk, and the batch range, step flag and scrap
        // are copied as stored.
        assertEquals(entry.getPkValue(), first.getParentEntryId());
        assertEquals(new BigDecimal("10"), first.getBatchEndQty());
        assertTrue(first.isStepFix());
        assertEquals(new BigDecimal("0.5"), first.getFixScrap());
        assertEquals(new BigDecimal("0.1"), first.getScrapRate());
        // A null entry gives an empty list rather than an exception.
        assertTrue(PDMProMaterDTHelper.queryStepEntry(null, BigDecimal.ONE, BigDecimal.ONE).isEmpty());
    }

    @Test
    public void queryChildRowStepEntryReadsTheLoadedQtyRowsWithTheRoundedFraction() {
        DynamicObject entry = PDMProMaterDTHelper.queryBOMData(bom.getPkValue()).getDynamicObjectCollection("entry").get(0);

        // Reads the qtyentry rows already loaded on the entry, without a new query.
        List<StepEntryObj> steps = PDMProMaterDTHelper.queryChildRowStepEntry(entry, BigDecimal.ONE, new BigDecimal("3"));

        // Matches 6 times 1/3 rounded to ten places (0.3333333333), which gives 1.9999999998. The
        // denominator stays at the stored 4.
        assertEquals(new BigDecimal("1.9999999998"), steps.get(1).getQtyMole());
        assertEquals(new BigDecimal("4"), steps.get(1).getQtyDeno());
        // Each step's id is its qtyentry row's own pk.
        assertEquals(entry.getDynamicObjectCollection("qtyentry").get(1).getPkValue(), steps.get(1).getId());
        assertTrue(PDMProMaterDTHelper.queryChildRowStepEntry(null, BigDecimal.ONE, BigDecimal.ONE).isEmpty());
    }

    /**
     * A route of the test material whose type B version spans the given dates, saved with status
     * C.
     */
    private DynamicObject route(java.util.Date effect, java.util.Date invalid) {
        DynamicObject version = save("bd_bomversion_new", "number", Records.unique("RV"), "type", "B",
                "effectdate", effect, "invaliddate", invalid);
        return save("pdm_route", "material", material, "routeversion", version, "status", "C");
    }
}
