/*
 * Checks the batch BOM change helpers against a stored manufacturing BOM whose two entry rows
 * share a material and a version and cover back-to-back halves of one year. The tests cover
 * translating modified field names, the dates derived from change rows, range intersection,
 * releasing modify locks per user, the duplicate-row check that combines change rows with BOM
 * rows, building message text from dimension codes, extra uniqueness fields read from a parameter,
 * material and BOM-type versioning, and the batch-size parameter. Each test gets a fresh BOM and
 * an empty change bill from saveBom. The tests that set a user id or a parameter reset it in a
 * finally block.
 */
package kd.mmc.pdm.common.util.batchbom;

import static kd.mmc.pdm.common.Records.date;
import static kd.mmc.pdm.common.Records.row;
import static kd.mmc.pdm.common.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.common.Records;

public class BatchBOMUtilsTest {
    /**
     * Expected message for a duplicate; the material's number is filled in at %s.
     */
    private static final String DUPLICATE = "组件编码%s在同一时间内存在“物料”、“版本号”完全相同的多行分录。";
    private DynamicObject component;
    private DynamicObject version;
    private DynamicObject bom;
    private DynamicObject changes;

    @Before
    public void saveBom() {
        // A unique number keeps the component apart from materials stored by other tests.
        component = Records.material(Records.unique("C"));
        version = save("bd_bomversion_new");
        bom = Records.create("pdm_mftbom", "type", save("mpdm_bomtype"));
        // The first row is valid from 2026-01-01 to 06-30 and the second from 07-01 to 12-31, so
        // the two touch but never overlap.
        row(bom, "entry", "entrymaterialid", component, "entryversion", version, "entryvaliddate", date("2026-01-01"),
                "entryinvaliddate", date("2026-06-30"));
        row(bom, "entry", "entrymaterialid", component, "entryversion", version, "entryvaliddate", date("2026-07-01"),
                "entryinvaliddate", date("2026-12-31"));
        Records.store(bom);
        // The change bill is created but not stored; its entry rows exist only in memory.
        changes = Records.create("pdm_ecobom");
    }

    @Test
    public void getModifyFieldListTurnsClientNamesIntoEntryFields() {
        DynamicObject loaded = Records.load("pdm_mftbom", bom.getPkValue());
        // Client control names lose their "_ctrl" suffix. For this BOM type the configured code
        // becomes "configproperties" and "entryunit", which the expected list puts after the other
        // fields.
        assertEquals(Arrays.asList("entryqty", "entryremark", "configproperties", "entryunit"),
                BatchBOMUtils.getModifyFieldList(Arrays.asList("entryqty_ctrl", "entryconfiguredcode", "entryremark"), loaded));

        // Once the BOM type is a sales BOM, the configured code stays as it is, and "_set" is
        // stripped the same way as "_ctrl".
        loaded.set("type", save("mpdm_bomtype", "issalebom", true));
        DynamicObjectCollection entry = loaded.getDynamicObjectCollection("entry");
        assertEquals(Arrays.asList("entryqty", "entryconfiguredcode"), BatchBOMUtils.getModifyFieldList(
                Arrays.asList("entryqty_set", "entryconfiguredcode"), entry.getDynamicObjectType().getProperties(), loaded));
    }

    @Test
    public void changeDatesAreOneSecondEarlierAndRangesAreCompared() {
        DynamicObject change = row(changes, "entry", "entryvaliddate", date("2026-03-01 10:00:00"));
        DynamicObject bomRow = bom.getDynamicObjectCollection("entry").get(0);

        // A change that takes effect at 10:00:00 ends the old row one second earlier, at 09:59:59.
        assertEquals(date("2026-03-01 09:59:59"), BatchBOMUtils.getInvalidityDateFromChangeEntry(change));
        assertEquals(date("2026-02-28 23:59:59"), BatchBOMUtils.getNewEntryValidDate(date("2026-03-01")));
        // 2026-03-01 lies strictly inside the first row's range and passes. Both end dates of the
        // range and a null date fail.
        assertTrue(BatchBOMUtils.checkInvalidDate(bomRow, date("2026-03-01")));
        assertFalse(BatchBOMUtils.checkInvalidDate(bomRow, date("2026-01-01")));
        assertFalse(BatchBOMUtils.checkInvalidDate(bomRow, date("2026-06-30")));
        assertFalse(BatchBOMUtils.checkInvalidDate(bomRow, null));
        // Ranges that only touch at 01-05 count as intersecting, and so does a range wholly inside
        // another; a gap between 01-04 and 01-05 does not.
        assertTrue(BatchBOMUtils.valiDateIntersect(date("2026-01-01"), date("2026-01-05"), date("2026-01-05"), date("2026-01-09")));
        assertTrue(BatchBOMUtils.valiDateIntersect(date("2026-01-01"), date("2026-01-09"), date("2026-01-03"), date("2026-01-04")));
        assertFalse(BatchBOMUtils.valiDateIntersect(date("2026-01-01"), date("2026-01-04"), date("2026-01-05"), date("2026-01-09")));
    }

    @Test
    public void batchReleaseMutexReleasesTheModifyLocksOfTheGivenBoms() {
        DynamicObject other = save("pdm_mftbom");
        // User 1 takes the modify lock on both BOMs before the release.
        RequestContext.get().setUserId(1L);
        assertTrue(DataMutex.create().require(lock(bom)));
        assertTrue(DataMutex.create().require(lock(other)));

        BatchBOMUtils.batchReleaseMutex(QueryServiceHelper.query("pdm_mftbom", "id",
                new QFilter("id", "=", bom.getPkValue()).toArray()));
        // An empty collection must pass without error.
        BatchBOMUtils.batchReleaseMutex(new DynamicObjectCollection(null));

        RequestContext.get().setUserId(2L);
        try {
            // Only the queried BOM was released, so user 2 can lock it while the other BOM stays
            // held by user 1.
            assertTrue(DataMutex.create().require(lock(bom)));
            assertFalse(DataMutex.create().require(lock(other)));
            RequestContext.get().setUserId(1L);
            // Releasing a lock that another user holds throws a KDException naming the holder.
            BatchBOMUtils.batchReleaseMutex(QueryServiceHelper.query("pdm_mftbom", "id",
                    new QFilter("id", "=", bom.getPkValue()).toArray()));
            fail();
        } catch (KDException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("held by user 2"));
        } finally {
            // Resets the context user so that the users set here do not reach later tests.
            RequestContext.get().setUserId(0L);
        }
    }

    @Test
    public void repeatAddEcoEntrysReportsAnAddedRowOverlappingABomRow() {
        // The added row runs from 06-01 to 06-15, inside the first BOM row's range for the same
        // material and version.
        added(date("2026-06-01"), date("2026-06-15"));

        assertEquals(String.format(DUPLICATE, component.getString("number")), check("B"));
        // Check mode "C" gives the same duplicate text with a strict-control prefix in front.
        assertEquals("组件”重复性校验”为“严格控制”，不允许存在重复行，组件编码" + component.getString("number")
                + "在同一时间内存在“物料”、“版本号”完全相同的多行分录。", check("C"));
        // Check mode "A" performs no duplicate check and returns an empty string.
        assertEquals("", check("A"));
    }

    @Test
    public void repeatAddEcoEntrysPassesRowsThatDoNotOverlapOrAreReplacements() {
        DynamicObject change = added(date("2027-01-01"), date("2027-02-01"));
        // 2027 lies after both BOM rows, so there is no overlap.
        assertEquals("", check("B"));

        // The new start date overlaps the first BOM row, but a row marked as a replacement is
        // exempt.
        change.set("acttime", date("2026-06-01"));
        change.set("entryisreplace", true);
        assertEquals("", check("B"));
        change.set("entryisreplace", false);
        // With a different version the row is no longer a duplicate under the dimensions "A,B".
        change.set("entryversion", save("bd_bomversion_new"));
        assertEquals("", check("B"));
        // With only dimension "A" the version is ignored, so the row clashes again, and the
        // message drops the version label.
        assertEquals(String.format(DUPLICATE.replace("、“版本号”", ""), component.getString("number")),
                BatchBOMUtils.repeatAddEcoEntrys(changes.getDynamicObjectCollection("entry"),
                        bom.getDynamicObjectCollection("entry"), "B", "A", "A"));
    }

    @Test
    public void repeatAddEcoEntrysLeavesOutBomRowsDroppedByTheirChangeRowAndChecksAddedRowsTogether() {
        DynamicObjectCollection bomRows = bom.getDynamicObjectCollection("entry");
        // Moving the second row's start to 06-01 makes it overlap the first row, so BOM rows are
        // checked against one another even without added rows.
        bomRows.get(1).set("entryvaliddate", date("2026-06-01"));
        assertEquals(String.format(DUPLICATE, component.getString("number")), check("B"));

        // A mode "B" change row that points at the second BOM row takes that row out of the check,
        // and the result becomes empty.
        row(changes, "entry", "entrymode", "B", "entrybomentryid", bomRows.get(1).getPkValue(), "acttime", date("2026-08-01"));
        assertEquals("", check("B"));

        bomRows.remove(1);
        // These two added rows overlap each other during Feb–Mar 2027 and meet no BOM row, so
        // added rows are compared with each other too.
        added(date("2027-01-01"), date("2027-03-01"));
        added(date("2027-02-01"), date("2027-04-01"));
        assertEquals(String.format(DUPLICATE, component.getString("number")), check("B"));
    }

    @Test
    public void dimensionAndExtraFieldNamesMakeTheMessageText() {
        // Each dimension code becomes a quoted label, and the labels are joined with "、". A
        // non-empty extra name is appended without quotes, and a blank code list gives null.
        assertEquals("“物料”、“工序号”", BatchBOMUtils.getVerifyDimensionStr("A,D", ""));
        assertEquals("“辅助属性”、“配置号”、工序号", BatchBOMUtils.getVerifyDimensionStr("C,E", "工序号"));
        assertNull(BatchBOMUtils.getVerifyDimensionStr(" ", ""));
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("entryoperationnumber", "entryconfiguredcode");
        fields.put("entryremark", "entryacttime");
        // With false the name comes from the map's key field, with true from its value field; the
        // second pair adds nothing to the expected text.
        assertEquals("工序号", BatchBOMUtils.getExtFieldName(EntityMetadataCache.getDataEntityType("pdm_ecobom"), fields, false));
        assertEquals("配置号", BatchBOMUtils.getExtFieldName(EntityMetadataCache.getDataEntityType("pdm_ecobom"), fields, true));
        assertEquals("", BatchBOMUtils.getExtFieldName(null, fields, false));
    }

    @Test
    public void extraUniquenessFieldsAreReadFromTheParameterAndComparedByValue() {
        // The parameter holds a JSON object that maps a field of the change row to a field of the
        // BOM row.
        Records.param("BatchModifyBOMAddUniqueField", "{\"entryoperationnumber\":\"entryremark\",\"entryauxproperty\":\"entryauxproperty\"}");
        Map<String, String> fields;
        try {
            fields = BatchBOMUtils.getParamExtUniqueFields();
            // JSON that cannot be parsed yields an empty map, not an exception.
            Records.param("BatchModifyBOMAddUniqueField", "{not json");
            assertTrue(BatchBOMUtils.getParamExtUniqueFields().isEmpty());
        } finally {
            Records.param("BatchModifyBOMAddUniqueField", "");
        }
        assertEquals("entryremark", fields.get("entryoperationnumber"));
        // The extra fields are the keys of the parameter map.
        assertEquals(new HashSet<>(Arrays.asList("entryoperationnumber", "entryauxproperty")),
                BatchBOMUtils.getExtFields(fields));

        DynamicObject aux = save("bd_auxproperty");
        DynamicObject change = row(changes, "entry", "entryoperationnumber", "10", "entryauxproperty", aux);
        DynamicObject bomRow = bom.getDynamicObjectCollection("entry").get(0);
        bomRow.set("entryremark", "20");
        // A reference field is read as its primary key in string form, and an unset text field as
        // "".
        assertEquals(String.valueOf(aux.getPkValue()), BatchBOMUtils.getEntryFieldValue(change, "entryauxproperty"));
        assertEquals("", BatchBOMUtils.getEntryFieldValue(bomRow, "entryoperationnumber"));
        StringBuilder key = new StringBuilder("k");
        // The value of the key field in the given row is appended after a colon, so "k" becomes
        // "k:10".
        BatchBOMUtils.appendUniqueStr(Collections.singletonMap("entryoperationnumber", "x"), key, change);
        assertEquals("k:10", key.toString());
        // The change's "10" differs from the BOM row's remark "20", so the extra fields do not
        // match.
        assertFalse(BatchBOMUtils.checkExtUniqueFieldValue(fields, change, bomRow));

        // The key names the field written in the first row, and the value names the field read
        // from the second, so the change row takes "20" from the remark.
        BatchBOMUtils.setExtFieldValue(Collections.singletonMap("entryoperationnumber", "entryremark"), change, bomRow);
        BatchBOMUtils.setExtFieldValue(Collections.singletonMap("entryauxproperty", "entryauxproperty"), bomRow, change);
        assertEquals("20", change.getString("entryoperationnumber"));
        assertTrue(BatchBOMUtils.checkExtUniqueFieldValue(Collections.singletonMap("entryauxproperty", ""), change, bomRow));
        // With no extra fields there is nothing to compare, and the rows count as matching.
        assertTrue(BatchBOMUtils.checkExtUniqueFieldValue(null, change, bomRow));
    }

    @Test
    public void versioningComesFromTheMaterialOrTheBomType() {
        // The view record has no versioning flag of its own; it points at a master that has the
        // flag.
        DynamicObject master = save("bd_material", "isenablematerialversion", true);
        DynamicObject view = save("bd_material", "masterid", master);
        DynamicObject plain = Records.material(Records.unique("M"));
        DynamicObject partial = BusinessDataServiceHelper.loadSingle(master.getPkValue(), "bd_material", "number");

        assertTrue(BatchBOMUtils.isEnableMaterialVersion(view));
        // The partial record loads only "number", yet it still reports versioning as enabled.
        assertTrue(BatchBOMUtils.isEnableMaterialVersion(partial));
        assertFalse(BatchBOMUtils.isEnableMaterialVersion(null));
        assertFalse(BatchBOMUtils.isEntryMaterialVersion(plain, save("mpdm_bomtype")));
        assertTrue(BatchBOMUtils.isEntryMaterialVersion(plain, save("mpdm_bomtype", "isversion", true)));
        // A versioned BOM type makes the entry versioned even for a plain material, and a
        // versioned material needs no BOM type.
        assertTrue(BatchBOMUtils.isEntryMaterialVersion(view, null));

        DynamicObject rule = Records.rule(Records.unique("R"), "V1");
        DynamicObject type = save("mpdm_bomtype", "isversion", true, "versionrule", rule);
        // The rule id is found even though the BOM type was loaded with only "issalebom".
        assertEquals(rule.getPkValue(), BatchBOMUtils.getBomTypeRuleId(
                BusinessDataServiceHelper.loadSingle(type.getPkValue(), "mpdm_bomtype", "issalebom")));
        assertEquals("V1", BatchBOMUtils.getBomTypeDefVersionRule(type).getDynamicObjectCollection("entryentity")
                .get(0).getString("version"));
        // A type that has a rule but is not marked as versioned gives 0, and so does a null type.
        assertEquals(Long.valueOf(0L), BatchBOMUtils.getBomTypeRuleId(save("mpdm_bomtype", "versionrule", rule)));
        assertEquals(Long.valueOf(0L), BatchBOMUtils.getBomTypeRuleId(null));
    }

    @Test
    public void getParamBatchBOMEcoBatchSizeReadsDigitsOnly() {
        try {
            Records.param("BatchBOMEcoBatchSize", "25");
            // Only all-digit values count; "2x" and a blank value fall back to 10.
            assertEquals(25, BatchBOMUtils.getParamBatchBOMEcoBatchSize());
            Records.param("BatchBOMEcoBatchSize", "2x");
            assertEquals(10, BatchBOMUtils.getParamBatchBOMEcoBatchSize());
        } finally {
            Records.param("BatchBOMEcoBatchSize", "");
        }
        assertEquals(10, BatchBOMUtils.getParamBatchBOMEcoBatchSize());
    }

    /**
     * Adds a mode "A" change row for the shared component and version, effective from `from` until
     * `to`.
     */
    private DynamicObject added(java.util.Date from, java.util.Date to) {
        return row(changes, "entry", "entrymode", "A", "entrymaterialid", component, "entryversion", version,
                "acttime", from, "entryinvaliddate", to);
    }

    /**
     * Checks the current change rows against the BOM rows using dimensions "A,B".
     */
    private String check(String checkRepeat) {
        return BatchBOMUtils.repeatAddEcoEntrys(changes.getDynamicObjectCollection("entry"),
                bom.getDynamicObjectCollection("entry"), checkRepeat, "A,B", "A");
    }

    /**
     * Builds a modify-lock request for one manufacturing BOM in the "default_netctrl" group, keyed
     * by the BOM's id as a string.
     */
    private static Map<String, Object> lock(DynamicObject record) {
        Map<String, Object> request = new HashMap<>();
        request.put("dataObjId", String.valueOf(record.getPkValue()));
        request.put("groupId", "default_netctrl");
        request.put("entityKey", "pdm_mftbom");
        request.put("operationKey", "modify");
        return request;
    }
}
