/*
 * Exercises ConfigNumberGenerateUtils, which turns a configurator row into a number built from the
 * items of its plan's code rule and saves it as a bd_configuredcode record. The setup stores a
 * six-row rule whose items are joined by "-". They are the configurator material number cut to 3
 * lowercase chars, the tree row's component number in upper case, the version's effect month, a
 * type C item that comes out as 002, a constant, and a 4-digit serial. generate always aims at
 * tree row 2 and the setup's version, and expected rebuilds the same number for comparison.
 */
package kd.mmc.pdm.common.util;

import static kd.mmc.pdm.common.Records.date;
import static kd.mmc.pdm.common.Records.row;
import static kd.mmc.pdm.common.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.mmc.pdm.common.Records;
import kd.mmc.pdm.common.enums.CodeTypeItemEnum;

public class ConfigNumberGenerateUtilsTest {
    private DynamicObject product;
    private DynamicObject component;
    private DynamicObject version;
    private DynamicObject rule;
    private DynamicObject config;
    private String constant;

    @Before
    public void saveConfiguratorAndRule() {
        product = Records.material(Records.unique("P"));
        component = save("bd_material", "number", Records.unique("c"));
        // The effect date in March 2026 becomes "202603" through the yyyyMM format of the date
        // item.
        version = save("bd_bomversion_new", "effectdate", date("2026-03-15"));
        constant = Records.unique("K");
        rule = Records.create("bd_configcoderule", "number", Records.unique("CR"), "enable", "1");
        // usemode A, length 3 and sparamode A keep the first 3 chars, and formatvalue A lowercases
        // them. runnumberjudge makes the serial count separately for each value of this item.
        row(rule, "entryentity", "codeattr", attribute("A", "pdm_productconfigure", "materielno", "number", "bd_material"),
                "usemode", "A", "entrylength", 3, "sparamode", "A", "formatvalue", "A", "entryseparator", "-",
                "runnumberjudge", true);
        // usemode B keeps the whole number, and formatvalue B uppercases it.
        row(rule, "entryentity", "codeattr", attribute("A", "pdm_productconfigure", "entrymaterial", "number", "bd_material"),
                "usemode", "B", "formatvalue", "B", "entryseparator", "-");
        row(rule, "entryentity", "codeattr", attribute("B", "bd_bomversion_new", "", "effectdate", ""),
                "format", "yyyyMM", "entryseparator", "-");
        row(rule, "entryentity", "codeattr", attribute("C", "", "", "", ""), "usemode", "A", "entrylength", 3,
                "fillsysmbol", "0", "entryseparator", "-");
        row(rule, "entryentity", "codeattr", attribute("E", "", "", "", ""), "setvalue", constant, "entryseparator", "-");
        // The serial starts at 1, grows by 1 and is 4 digits long, so the first numbers end in
        // 0001 and 0002.
        row(rule, "entryentity", "codeattr", attribute("D", "", "", "", ""), "setvalue", "1", "entrylength", 4,
                "steplength", 1);
        Records.store(rule);
        // Tree row 2 holds the component, so generate numbers that material rather than "other".
        config = Records.create("pdm_productconfigure", "materielno", product,
                "productconfigplan", save("mpdm_productconfigplan", "customcoderule", rule));
        row(config, "treeentryentity", "entrymaterial", save("bd_material", "number", "other"));
        row(config, "treeentryentity", "entrymaterial", component);
        Records.store(config);
    }

    @Test
    public void autoGenerateConfigNumerSavesTheNumberBuiltFromTheRuleItems() {
        // The user set in the request context is recorded as the code's creator.
        DynamicObject user = save("bos_user");
        RequestContext.get().setUserId((Long) user.getPkValue());

        JSONObject result = generate(config);

        // The result maps the row seq "2" to the new code's pk and holds nothing else.
        DynamicObject code = Records.load("bd_configuredcode", result.getLong("2"));
        assertEquals(expected(product, "0001"), code.getString("number"));
        assertEquals(component.getPkValue(), code.getDynamicObject("material").getPkValue());
        assertEquals("C", code.getString("status"));
        assertEquals("1", code.getString("enable"));
        assertEquals(2, code.getInt("createtype"));
        assertEquals(user.getPkValue(), code.getDynamicObject("creator").getPkValue());
        assertEquals(1, result.size());
    }

    @Test
    public void theSerialGoesOnPerRuleAndAccordValuesAndSkipsStoredNumbers() {
        // The second call gets serial 0002. A record stored with the 0003 number makes the next
        // call skip to 0004.
        generate(config);
        assertEquals(expected(product, "0002"), number(generate(config)));

        save("bd_configuredcode", "number", expected(product, "0003"));
        assertEquals(expected(product, "0004"), number(generate(config)));

        // A different configurator material changes the first item, so its serial starts again at
        // 0001.
        DynamicObject other = save("bd_material", "number", Records.unique("Q"));
        DynamicObject changed = Records.load("pdm_productconfigure", config.getPkValue());
        changed.set("materielno", other);
        assertEquals(expected(other, "0001"), number(generate(changed)));
    }

    @Test
    public void generationsRunningAtOnceForOneRuleTakeDifferentSerials() throws Exception {
        // 1000 calls on 8 threads for the same rule and values must give 1000 distinct numbers.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<JSONObject>> results = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            results.add(pool.submit(() -> generate(config)));
        }
        Set<String> numbers = new HashSet<>();
        for (Future<JSONObject> result : results) {
            numbers.add(number(result.get()));
        }
        pool.shutdown();
        assertEquals(1000, numbers.size());
    }

    @Test
    public void autoGenerateConfigNumerGivesNothingForAConfigurationMaterialOrWithoutARow() {
        // A component flagged with configproperties "1" gets no number.
        component.set("configproperties", "1");
        Records.store(component);
        assertTrue(generate(config).isEmpty());
        // Without a row seq, or when the entity has no such row, the result is empty instead of an
        // error.
        assertTrue(ConfigNumberGenerateUtils.autoGenerateConfigNumer(config, null, new HashMap<>()).isEmpty());
        Map<String, Object> params = new HashMap<>();
        params.put("ventryseq", 1);
        assertTrue(ConfigNumberGenerateUtils.autoGenerateConfigNumer(Records.create("pdm_productconfig"), null, params).isEmpty());
    }

    @Test
    public void autoGenerateConfigNumerRefusesWhatItCannotNumber() {
        // The checks run in this order: null object, wrong entity type, missing plan, plan without
        // a rule, disabled rule, disabled attribute, rule without rows.
        assertFailure("产品配置对象为空。", null);
        assertFailure("非产品配置器对象（对象类型不匹配）。", save("pdm_mftbom"));
        config.set("productconfigplan", null);
        assertFailure("未找到产品配置方案。", config);
        config.set("productconfigplan", save("mpdm_productconfigplan"));
        assertFailure(product.getString("number") + "产品配置方案未维护配置号规则，请修改。", config);

        rule.set("enable", "0");
        config.set("productconfigplan", save("mpdm_productconfigplan", "customcoderule", Records.store(rule)));
        JSONObject result = new JSONObject();
        String disabled = product.getString("number") + "产品配置方案的配置号编码规则" + rule.getString("number") + "已被禁用。";
        try {
            // checkParamCodeRule both throws and writes the same text under errorInfo in the
            // result it is given.
            ConfigNumberGenerateUtils.checkParamCodeRule(config, config.getDynamicObject("productconfigplan"), rule, null, result);
            fail();
        } catch (KDBizException e) {
            assertEquals(disabled, e.getMessage());
        }
        assertEquals(disabled, result.getString("errorInfo"));

        rule.set("enable", "1");
        // Row 3 is the type C item, and disabling its attribute fails the whole rule.
        DynamicObject attr = rule.getDynamicObjectCollection("entryentity").get(3).getDynamicObject("codeattr");
        attr.set("enable", "0");
        Records.store(attr);
        Records.store(rule);
        assertFailure(product.getString("number") + "产品配置方案的配置号编码规则" + rule.getString("number")
                + "所使用的编码属性" + attr.getString("number") + "已被禁用。", config);

        rule.getDynamicObjectCollection("entryentity").clear();
        Records.store(rule);
        assertFailure(product.getString("number") + "产品配置方案的配置号编码规则" + rule.getString("number")
                + "未维护配置号属性，请修改。", config);
    }

    @Test
    public void anAttributeValueThatCannotBeReadFailsTheGeneration() {
        DynamicObject attr = rule.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("codeattr");
        // A field path that cannot be read becomes a generic KDBizException whose cause carries
        // the path.
        attr.getDynamicObjectCollection("entryentity").get(0).set("valuefield", "masterid.nosuchfield");
        Records.store(attr);
        try {
            generate(config);
            fail();
        } catch (KDBizException e) {
            assertEquals("配置号生成失败。", e.getMessage());
            assertEquals("配置号属性解析错误，请检查配置属性masterid.nosuchfield字段设置是否正确。", e.getCause().getMessage());
        }
    }

    @Test
    public void delUseModeCutsPadsOrKeepsTheValue() {
        // usemode A with length 3 keeps the first (sparamode A) or last (sparamode B) 3 chars. A
        // shorter value is padded with fillsysmbol on the left (fillmode A) or the right (B), and
        // usemode B keeps the value whole.
        assertEquals("123", ConfigNumberGenerateUtils.delUseMode("12345", ruleRow("A", "A", "")));
        assertEquals("345", ConfigNumberGenerateUtils.delUseMode("12345", ruleRow("A", "B", "")));
        assertEquals("**7", ConfigNumberGenerateUtils.delUseMode("7", ruleRow("A", "", "A")));
        assertEquals("7**", ConfigNumberGenerateUtils.delUseMode("7", ruleRow("A", "", "B")));
        assertEquals("abc", ConfigNumberGenerateUtils.delUseMode("abc", ruleRow("A", "", "")));
        assertEquals("12345", ConfigNumberGenerateUtils.delUseMode("12345", ruleRow("B", "A", "")));
    }

    @Test
    public void delString2LowUpChangesTheCaseOfTextItemsOnly() {
        // Case changes only for TXT and CONST items: A lowercases, B uppercases, and any other
        // mode keeps the case.
        assertEquals("ab", ConfigNumberGenerateUtils.delString2LowUp("aB", CodeTypeItemEnum.TXT, "A"));
        assertEquals("AB", ConfigNumberGenerateUtils.delString2LowUp("aB", CodeTypeItemEnum.CONST, "B"));
        assertEquals("aB", ConfigNumberGenerateUtils.delString2LowUp("aB", CodeTypeItemEnum.DATE, "B"));
        assertEquals("aB", ConfigNumberGenerateUtils.delString2LowUp("aB", CodeTypeItemEnum.TXT, "C"));
        assertEquals("aB", ConfigNumberGenerateUtils.delString2LowUp("aB", CodeTypeItemEnum.TXT, ""));
    }

    @Test
    public void checkEntryExistPropAndGetRuleLookAtTheRowsTypeAndTheStore() {
        DynamicObject loaded = Records.load("pdm_productconfigure", config.getPkValue());
        // true only when the rows hold the property. The configurator's entryentity gives false
        // for featurevalue.
        assertTrue(ConfigNumberGenerateUtils.checkEntryExistProp(loaded.getDynamicObjectCollection("treeentryentity"), "entrymaterial"));
        assertFalse(ConfigNumberGenerateUtils.checkEntryExistProp(loaded.getDynamicObjectCollection("treeentryentity"), "featurevalue"));
        assertFalse(ConfigNumberGenerateUtils.checkEntryExistProp(loaded.getDynamicObjectCollection("entryentity"), "featurevalue"));

        assertEquals(rule.getString("number"), ConfigNumberGenerateUtils.getRule((Long) rule.getPkValue(), "bd_configcoderule")
                .getString("number"));
        // An unknown id or an empty entity name gives null.
        assertNull(ConfigNumberGenerateUtils.getRule(-1L, "bd_configcoderule"));
        assertNull(ConfigNumberGenerateUtils.getRule((Long) rule.getPkValue(), ""));
    }

    /**
     * The serial argument is the only part that differs between calls for the same material.
     */
    private String expected(DynamicObject material, String serial) {
        return material.getString("number").substring(0, 3).toLowerCase() + "-" + component.getString("number").toUpperCase()
                + "-202603-002-" + constant + "-" + serial;
    }

    /**
     * Row seq 2 on both sides, with the version record as the source bill.
     */
    private JSONObject generate(DynamicObject configuration) {
        Map<String, Object> params = new HashMap<>();
        params.put("ventryseq", 2);
        params.put("sentryseq", 2);
        params.put("sbillid", version.getPkValue());
        return ConfigNumberGenerateUtils.autoGenerateConfigNumer(configuration, "bd_bomversion_new", params);
    }

    private static String number(JSONObject result) {
        return Records.load("bd_configuredcode", result.getLong("2")).getString("number");
    }

    private void assertFailure(String message, DynamicObject configuration) {
        try {
            generate(configuration);
            fail();
        } catch (KDBizException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * The source row is added only when a source object is given, and an empty value object is
     * stored as null.
     */
    private static DynamicObject attribute(String type, String sourceObject, String sourceField, String valueField,
                                           String valueObject) {
        DynamicObject attr = Records.create("bd_configcodeattr", "number", Records.unique("AT"), "enable", "1", "attrtype", type);
        if (!sourceObject.isEmpty()) {
            row(attr, "entryentity", "sourceobject", sourceObject, "sourcefield", sourceField, "valuefield", valueField,
                    "valueobject", valueObject.isEmpty() ? null : valueObject);
        }
        return Records.store(attr);
    }

    /**
     * An unsaved rule row with length 3 and "*" as fill symbol, used only to drive delUseMode.
     */
    private static DynamicObject ruleRow(String useMode, String sparaMode, String fillMode) {
        return row(Records.create("bd_configcoderule"), "entryentity", "usemode", useMode, "entrylength", 3,
                "sparamode", sparaMode, "fillsysmbol", "*", "fillmode", fillMode);
    }
}
