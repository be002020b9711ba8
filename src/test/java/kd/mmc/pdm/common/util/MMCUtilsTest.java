/*
 * Exercises the shared MMCUtils helpers against an in-memory platform: typed readers for form
 * models, records, maps and lists, show-parameter builders, locale conversions, DataSet and
 * collection conversions, time formatting, decimal and fraction arithmetic, and tree search. Each
 * test builds its own input through the Records helpers or plain objects, calls the helper, and
 * checks both the normal result and what comes back for blank, null, out-of-range or wrongly typed
 * input. The locale test changes the shared request context and restores it in a finally block, so
 * later tests still run under zh_CN.
 */
package kd.mmc.pdm.common.util;

import static kd.mmc.pdm.common.Records.row;
import static kd.mmc.pdm.common.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.pdm.common.Records;
import kd.mmc.pdm.common.bom.bean.Fraction;

public class MMCUtilsTest {
    @Test
    public void dataModelReadersGiveTheValueOfTheAskedTypeOnly() {
        // The model gets two header fields plus one "entry" row, so the entry readers below
        // address that row with index 0.
        FormDataModel model = new FormDataModel("pdm_mftbom");
        model.setValue("number", "BOM-1");
        model.setValue("version", save("bd_bomversion_new").getPkValue());
        row(model.getDataEntity(), "entry", "entryqty", new BigDecimal("2.5"), "entryisreplace", true,
                "entryvaliddate", new Timestamp(0L));

        assertEquals("BOM-1", MMCUtils.getDataModelStringData(model, "number"));
        assertEquals(model.getValue("version"), MMCUtils.getDataModelDynamicObjectData(model, "version"));
        assertEquals(new BigDecimal("2.5"), MMCUtils.getDataModelBigDecimalData(model, "entryqty", 0));
        assertTrue(MMCUtils.getDataModelBooleanData(model, "entryisreplace", 0));
        assertEquals(new Timestamp(0L), MMCUtils.getDataModelTimestampData(model, "entryvaliddate", 0));
        assertEquals(new Timestamp(0L), MMCUtils.getDataModelDateData(model, "entryvaliddate", 0));

        // A reader asked for a type the field does not hold gives null rather than converting:
        // "number" holds a String, so the BigDecimal reader finds nothing.
        assertNull(MMCUtils.getDataModelBigDecimalData(model, "number"));
        assertNull(MMCUtils.getDataModelDynamicObjectData(model, "nosuchfield"));
        // Row index -1 lies outside the single entry row, so the overload falls back to the
        // default passed in, BigDecimal.TEN.
        assertEquals(BigDecimal.TEN, MMCUtils.getDataModelBigDecimalData(model, "entryqty", -1, BigDecimal.TEN));
        // Unlike the other readers, the Boolean reader answers Boolean.FALSE, not null, for a
        // field that holds a String.
        assertEquals(Boolean.FALSE, MMCUtils.getDataModelBooleanData(model, "number"));
        // "entryqty" holds 2.5 as a BigDecimal, and the Integer reader gives the default 4 instead
        // of truncating it to 2.
        assertEquals(Integer.valueOf(4), MMCUtils.getDataModelIntegerData(model, "entryqty", 0, 4));
        assertEquals("none", MMCUtils.getDataModelStringData(model, "nosuchfield", "none"));
        assertNull(MMCUtils.getDataModelDateData(null, "entryvaliddate"));
    }

    @Test
    public void recordMapAndListReadersGiveNothingForMissingOrOtherTypes() {
        // The rule record carries one "entryentity" row with seq 1 and version "V1"; the readers
        // below depend on those values.
        DynamicObject rule = Records.rule("R", "V1");
        DynamicObject entry = rule.getDynamicObjectCollection("entryentity").get(0);

        assertEquals("V1", MMCUtils.getDynamicObjectLocaleStringData(entry, "version").getLocaleValue());
        assertEquals(Integer.valueOf(1), MMCUtils.getDynamicObjectIntegerData(entry, "seq"));
        assertEquals("R", MMCUtils.getDynamicObjectStringData(rule, "number"));
        assertNull(MMCUtils.getDynamicObjectStringData(rule, "nosuchfield"));
        assertNull(MMCUtils.getDynamicObjectDateData(rule, "number"));
        assertEquals("x", MMCUtils.getDynamicObjectStringData(null, "number", "x"));
        assertEquals(rule.getPkValue(), MMCUtils.getDynamicObjectPK(rule));
        // A record that was created but never stored gives -1 as its primary key, not null.
        assertEquals(Long.valueOf(-1L), MMCUtils.getDynamicObjectPK(Records.create("bos_org")));

        Map<String, Object> map = new HashMap<>();
        map.put("qty", BigDecimal.ONE);
        map.put("list", Collections.singletonList("a"));
        assertEquals(BigDecimal.ONE, MMCUtils.getMapBigDecimalData(map, "qty"));
        // The map holds a BigDecimal under "qty", so the Long reader gives null and does not
        // convert.
        assertNull(MMCUtils.getMapLongData(map, "qty"));
        assertEquals("d", MMCUtils.getMapStringData(map, "none", "d"));
        assertEquals("a", MMCUtils.getListData(MMCUtils.getMapListData(map, "list"), 0));
        // Index 1 is past the end of a one-element list, and the reader returns null instead of
        // throwing.
        assertNull(MMCUtils.getListData(Collections.singletonList("a"), 1));
        assertSame(map, MMCUtils.getListMapData(Collections.singletonList(map), 0));
        // A string of only spaces counts as empty, and 0.00 counts as zero because the comparison
        // goes by value, not by scale.
        assertTrue(MMCUtils.isEmptyString(" "));
        assertTrue(MMCUtils.isEmptyMap(null));
        assertTrue(MMCUtils.isZeroBigDecimal(new BigDecimal("0.00")));
        assertFalse(MMCUtils.isZeroInteger(3));
    }

    @Test
    public void showParametersCarryTheFormItsShowTypeAndForAPositivePkItsStatus() {
        Map<String, Object> params = Collections.singletonMap("k", "v");
        CloseCallBack callBack = new CloseCallBack();

        BillShowParameter bill = MMCUtils.createBillShowParameter("pdm_mftbom", ShowType.Modal, OperationStatus.EDIT, 5L,
                params, callBack);

        assertEquals("pdm_mftbom", bill.getFormId());
        assertEquals(ShowType.Modal, bill.getOpenStyle().getShowType());
        assertEquals(5L, bill.getPkId());
        assertEquals(OperationStatus.EDIT, bill.getStatus());
        assertEquals(params, bill.getCustomParams());
        assertSame(callBack, bill.getCloseCallBack());
        // A primary key of 0 is not positive, so the parameter is built without an operation
        // status.
        assertNull(MMCUtils.createBillShowParameter("pdm_mftbom", ShowType.Modal, OperationStatus.EDIT, 0L, null, null)
                .getStatus());
        // A blank form id yields no parameter at all.
        assertNull(MMCUtils.createBillShowParameter(" ", ShowType.Modal, null, 5L, null, null));
        FormShowParameter form = MMCUtils.createFormShowParameter("pdm_promaterdt", ShowType.NonModal, null, null);
        assertEquals(ShowType.NonModal, form.getOpenStyle().getShowType());
        // A missing ShowType likewise yields null.
        assertNull(MMCUtils.createFormShowParameter("pdm_promaterdt", null, null, null));
    }

    @Test
    public void getLocaleIDJoinsTheContextsLanguageAndCountry() {
        // The test context starts in zh_CN, and the helper joins its language and country with an
        // underscore.
        assertEquals("zh_CN", MMCUtils.getLocaleID());
        RequestContext.get().setLang(Lang.en);
        try {
            // Lang.en has no country part, and the helper answers null for it.
            assertNull(MMCUtils.getLocaleID());
        } finally {
            RequestContext.get().setLang(Lang.zh_CN);
        }
    }

    @Test
    public void localeConversionsCopyOneTextPerLocale() {
        DynamicObjectType rowType = new DynamicObjectType("name_l");
        DynamicProperty localeId = new DynamicProperty("localeid", String.class, null);
        rowType.getProperties().add(localeId);
        rowType.getProperties().add(new DynamicProperty("name", String.class, null));
        LocaleDynamicObjectCollection rows = new LocaleDynamicObjectCollection(rowType, localeId);
        // Builds one row per locale, with the locale id in "localeid" and its text in "name".
        for (String[] text : new String[][]{{"zh_CN", "螺栓"}, {"en_US", "bolt"}}) {
            DynamicObject row = new DynamicObject(rowType);
            row.set("localeid", text[0]);
            row.set("name", text[1]);
            rows.add(row);
        }

        LocaleString names = MMCUtils.LocaleDynamicObjectCollectionToLocaleString(rows, "name");
        assertEquals("bolt", names.get("en_US"));
        // The locale value follows the context language, zh_CN here, so it gives the zh_CN row's
        // text.
        assertEquals("螺栓", names.getLocaleValue());
        // After the zh_CN row is removed only en_US remains, and the test expects the conversion
        // to give null.
        rows.remove(0);
        assertNull(MMCUtils.LocaleDynamicObjectCollectionToLocaleString(rows, "name"));
        // An argument that is not a locale collection gives null.
        assertNull(MMCUtils.LocaleDynamicObjectCollectionToLocaleString("text", "name"));

        OrmLocaleValue value = new OrmLocaleValue();
        value.put("en_US", "bolt");
        // An entry with a blank locale key is left out of the copy, so only en_US survives.
        value.put(" ", "none");
        LocaleString copied = MMCUtils.OrmLocaleValueToLocaleString(value);
        assertEquals(Collections.singletonMap("en_US", "bolt"), new HashMap<>(copied));
        assertNull(MMCUtils.OrmLocaleValueToLocaleString(new OrmLocaleValue()));
    }

    @Test
    public void showWorkFlowChartShowsTheBillsChartOnTheView() {
        FormView view = new FormView();

        // Only the first call supplies both a view and a non-blank bill id; the blank id and the
        // null view must show nothing.
        MMCUtils.showWorkFlowChart(view, "4711");
        MMCUtils.showWorkFlowChart(view, " ");
        MMCUtils.showWorkFlowChart(null, "4711");

        assertEquals(1, view.getShownForms().size());
        // The bill id reaches the shown form through its custom parameter "billId".
        assertEquals("4711", view.getShownForms().get(0).getCustomParams().get("billId"));
    }

    @Test
    public void timeFormatShowsTheAskedUnits() {
        // 3725000 ms is 3725 s, which is 1 h, 2 min and 5 s; with "HMS" the minutes and seconds
        // print as two digits.
        assertEquals("1时02分05秒", MMCUtils.timeFormat(3725000L, "HMS"));
        // "hs" leaves out minutes, so everything after the whole hour, 3725 − 3600 = 125 s, shows
        // as seconds.
        assertEquals("1时125秒", MMCUtils.timeFormat(3725000L, "hs"));
        // 125000 ms is 125 s; only minutes are asked for, so the 5 leftover seconds are dropped
        // and "2分" remains.
        assertEquals("2分", MMCUtils.timeFormat(125000L, "M"));
        // 999 ms is under one second, so the hours and minutes both come out as zero.
        assertEquals("0时00分", MMCUtils.timeFormat(999L, "HM"));
        // An empty unit pattern gives null.
        assertNull(MMCUtils.timeFormat(1L, ""));
    }

    @Test
    public void dataSetConversionsReadEveryRowAndCloseTheDataSet() {
        String number = Records.unique("DS");
        // Two stored apps share one unique number and differ in "orgfunc", so every query below
        // returns exactly these two rows.
        save("bos_devportal_bizapp", "number", number, "orgfunc", "01");
        save("bos_devportal_bizapp", "number", number, "orgfunc", "02");
        QFilter[] filter = new QFilter("number", "=", number).toArray();

        // The query orders by orgfunc descending, so the first row read must be "02".
        DataSet rows = QueryServiceHelper.queryDataSet("t", "bos_devportal_bizapp", "number,orgfunc", filter, "orgfunc desc");
        List<Map<String, Object>> list = MMCUtils.parseToList(rows);
        assertEquals("02", list.get(0).get("orgfunc"));
        assertEquals(2, list.size());
        // The conversion reads the DataSet to its end, so no rows remain afterwards.
        assertFalse(rows.hasNext());
        assertEquals(2, MMCUtils.parseNonSyncronizedToList(
                QueryServiceHelper.queryDataSet("t", "bos_devportal_bizapp", "orgfunc", filter, null)).size());
        JSONArray array = MMCUtils.parseToJSONArray(QueryServiceHelper.queryDataSet("t", "bos_devportal_bizapp", "orgfunc", filter, null));
        assertEquals("01", array.getJSONObject(0).getString("orgfunc"));
        // Both rows hold the same number, and the set keeps that value only once.
        assertEquals(1, MMCUtils.parseToSet(QueryServiceHelper.queryDataSet("t", "bos_devportal_bizapp", "number", filter, null)).size());
        assertTrue(MMCUtils.parseToList(null).isEmpty());

        assertEquals(2, MMCUtils.dyColToList(QueryServiceHelper.query("bos_devportal_bizapp", "number,orgfunc", filter)).size());
        DynamicObject rule = Records.rule("R", "V1");
        Map<String, Object> first = MMCUtils.dyColToList(rule.getDynamicObjectCollection("entryentity")).get(0);
        // Each map's keys are the row's property names, here the rule entry's id, seq and version.
        assertEquals(new HashSet<>(Arrays.asList("id", "seq", "version")), first.keySet());
        Map<String, Object> copy = MMCUtils.mapCopy(first);
        assertEquals(first, copy);
        assertTrue(MMCUtils.mapCopy(null).isEmpty());
    }

    @Test
    public void parseToDataSetBuildsRowsOfTheRowMetaAndRefusesAWrongType() {
        RowMeta meta = new RowMeta(new String[]{"id", "qty"}, new Class<?>[]{Long.class, BigDecimal.class});
        List<Map<String, Object>> maps = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("id", 1L);
        map.put("qty", BigDecimal.TEN);
        map.put("other", "x");
        maps.add(map);

        // The round trip goes from maps to a DataSet shaped by the RowMeta and back to maps.
        List<Map<String, Object>> back = MMCUtils.parseToList(MMCUtils.parseToDataSet(this, maps, meta));
        assertEquals(1L, back.get(0).get("id"));
        assertEquals(BigDecimal.TEN, back.get(0).get("qty"));
        // "other" is not part of the RowMeta, so it is left out and only id and qty remain.
        assertEquals(2, back.get(0).size());

        // A String where the RowMeta expects a BigDecimal makes the build fail with a message
        // naming the field.
        map.put("qty", "ten");
        try {
            MMCUtils.parseToDataSet(this, maps, meta);
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("qty"));
        }
    }

    @Test
    public void fractionHelpersCancelEqualFactorsBeforeMultiplying() {
        assertTrue(MMCUtils.isOne(new BigDecimal("1.00")));
        // Division works to ten decimal places: 1/3 gives 0.3333333333. BigDecimal.equals compares
        // scale as well, so that scale is part of the expected value.
        assertEquals(new BigDecimal("0.3333333333"), MMCUtils.divide(BigDecimal.ONE, new BigDecimal("3")));
        assertEquals(new BigDecimal("3.3750000000"), MMCUtils.multiply(new BigDecimal("1.5"), new BigDecimal("2.25")));
        // When the multiplier equals the divisor, 3·4/4 gives plain 3 with no added scale; 3·4/2
        // is actually computed and gives 6 at scale 10.
        assertEquals(new BigDecimal("3"), MMCUtils.multiplyAndDivide(new BigDecimal("3"), new BigDecimal("4"), new BigDecimal("4")));
        assertEquals(new BigDecimal("6.0000000000"),
                MMCUtils.multiplyAndDivide(new BigDecimal("3"), new BigDecimal("4"), new BigDecimal("2")));
        assertTrue(MMCUtils.isEquals(new BigDecimal("2.0"), new BigDecimal("2.00")));

        // The numerator factors 2·3·4 and the denominator factors 3·5·1 share a 3, which cancels
        // and leaves 8 over 5. The numerator is compared with compareTo, so its scale does not
        // matter.
        Fraction fraction = MMCUtils.replaceMultiply(new BigDecimal("2"), new BigDecimal("3"), new BigDecimal("4"),
                new BigDecimal("3"), new BigDecimal("5"), BigDecimal.ONE);
        assertEquals(0, fraction.getMole().compareTo(new BigDecimal("8")));
        assertEquals(new BigDecimal("5"), fraction.getDone());
        // The expected 1 over 2 fits the first triple reducing to 6·4/4 = 6 and the second to
        // 6·10/5 = 12. The numerator comes back as exactly ONE, and the denominator carries ten
        // decimal places.
        Fraction divided = MMCUtils.replaceMultiplyAndDivide(new BigDecimal("6"), new BigDecimal("4"), new BigDecimal("4"),
                new BigDecimal("6"), new BigDecimal("10"), new BigDecimal("5"));
        assertEquals(BigDecimal.ONE, divided.getMole());
        assertEquals(new BigDecimal("2.0000000000"), divided.getDone());
    }

    @Test
    public void getTreeNodeFindsADescendantById() {
        TreeNode root = new TreeNode("1");
        TreeNode child = new TreeNode("2");
        TreeNode grandChild = new TreeNode("3");
        root.addChild(child);
        child.addChild(grandChild);

        // The search goes past direct children: "3" is found two levels below the root.
        assertSame(grandChild, MMCUtils.getTreeNode(root, "3"));
        assertNull(MMCUtils.getTreeNode(root, "4"));
        assertNull(MMCUtils.getTreeNode(null, "3"));
        // A blank id, like an unknown id or a null root, gives null.
        assertNull(MMCUtils.getTreeNode(root, " "));
    }
}
