/*
 * Exercises BOMVersionUtil's version numbering, version creation, version lookup and parameter
 * reading against stored records built through the Records helpers. Before each test, the setup
 * saves an org and a material, a rule whose rows are V1, V2 and V3 in that order, and default
 * rules for types A, B and C. Most versions are made through createVersion, and each call takes
 * the next free row of the given rule, so tests that count versions depend on the order of those
 * calls. Expected business failures are checked as KDBizException messages, mostly through
 * assertFailure.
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

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pdm.common.Records;

public class BOMVersionUtilTest {
    private DynamicObject org;
    private DynamicObject material;
    private DynamicObject rule;

    @Before
    public void saveOrgMaterialAndRule() {
        org = save("bos_org");
        material = Records.material(Records.unique("M"));
        // The rule row order matters: getAutoVersion hands out V1, then V2, then V3, and
        // entryentity index 0 is the V1 row.
        rule = Records.rule(Records.unique("R"), "V1", "V2", "V3");
        // Types A, B and C map to BOM, route and formula versions, as the "-bom-", "-route-" and
        // "-formula-" number suffixes and getTypeName below show. autoCreateVersion falls back to
        // these rules when it is given no rule.
        for (String type : new String[]{"A", "B", "C"}) {
            Records.defaultRule(type);
        }
        Records.app();
    }

    @Test
    public void getAutoVersionGivesTheRuleRowAfterTheHighestUsedOne() {
        // No version exists yet, so the first rule row is free: the name is V1 and the id is the
        // pk of entryentity row 0.
        assertEquals("V1", BOMVersionUtil.getAutoVersion(org.getPkValue(), material.getPkValue(), rule.getPkValue()));
        DynamicObject first = rule.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(first.getPkValue(),
                BOMVersionUtil.getAutoVersionId(org.getPkValue(), material.getPkValue(), rule.getPkValue()));

        // Two versions use up V1 and V2, so the next name is V3. Once a third version takes V3,
        // every row is used and the result is null rather than starting over at V1.
        createVersion(rule);
        createVersion(rule);
        assertEquals("V3", BOMVersionUtil.getAutoVersion(org.getPkValue(), material.getPkValue(), rule.getPkValue()));
        createVersion(rule);
        assertNull(BOMVersionUtil.getAutoVersion(org.getPkValue(), material.getPkValue(), rule.getPkValue()));
    }

    @Test
    public void getAutoVersionCountsOnlyVersionsOfTheGivenType() {
        // A route (type B) version takes V1 under the rule. The later asserts show that usage is
        // counted per type: type A still gets V1, while type B moves on to V2.
        BOMVersionUtil.autoCreateRouteVersion(org, material, rule, null, null, "", 0L);

        assertEquals("V1", BOMVersionUtil.getAutoVersion(org.getPkValue(), material.getPkValue(), rule.getPkValue(), "A"));
        assertEquals("V2", BOMVersionUtil.getAutoVersionWithDynamicObject(org.getPkValue(), material.getPkValue(),
                rule.getPkValue(), "B").getString("version"));
    }

    @Test
    public void isQuoteVersionTellsWhetherTheMaterialHasTheVersionName() {
        createVersion(rule);

        // After one version named V1, only V1 is reported as quoted. A null rule or a blank name
        // gives true whatever versions exist.
        assertTrue(BOMVersionUtil.isQuoteVersion(rule.getPkValue(), material.getPkValue(), "V1"));
        assertFalse(BOMVersionUtil.isQuoteVersion(rule.getPkValue(), material.getPkValue(), "V2"));
        assertTrue(BOMVersionUtil.isQuoteVersion(null, material.getPkValue(), "V2"));
        assertTrue(BOMVersionUtil.isQuoteVersion(rule.getPkValue(), material.getPkValue(), " "));
    }

    @Test
    public void autoCreateBOMVersionSavesANumberedEffectiveVersionLinkedToTheEcnBill() {
        // Only the billno is passed to autoCreateBOMVersion. The srcbillid assert below shows that
        // the bill's pk is looked up from that number.
        DynamicObject ecn = save("pdm_bom_eco", "billno", Records.unique("ECN"));

        DynamicObject created = BOMVersionUtil.autoCreateBOMVersion(org, material, rule, date("2026-02-01"), null,
                ecn.getString("billno"));

        DynamicObject version = Records.load("bd_bomversion_new", created.getPkValue());
        // The number is built as material number, rule number, "bom" and the version name, joined
        // by "-". With a null invalid date, the far date 2999-12-31 is stored, and entryseq 1 ties
        // the version to the first rule row.
        assertEquals(material.getString("number") + "-" + rule.getString("number") + "-bom-V1", version.getString("number"));
        assertEquals("V1", version.getString("name"));
        assertEquals("A", version.getString("type"));
        assertEquals("C", version.getString("status"));
        assertEquals("1", version.getString("enable"));
        assertEquals(date("2026-02-01"), version.getDate("effectdate"));
        assertEquals(date("2999-12-31"), version.getDate("invaliddate"));
        assertEquals(ecn.getString("billno"), created.getString("ecnbillno"));
        assertEquals(ecn.getPkValue(), created.getLong("srcbillid"));
        assertEquals(1, version.getInt("versionname.entryseq"));
    }

    @Test
    public void autoCreateVersionTakesTheTypesDefaultRuleAndNamesTheType() {
        // A null rule makes both calls use the type's default rule. The route version keeps the
        // given invalid date, and the formula version, given no effect date, gets one no later
        // than the current time.
        DynamicObject route = BOMVersionUtil.autoCreateRouteVersion(org, material, null, date("2026-01-01"),
                date("2026-06-30"), "E1", 7L);
        DynamicObject formula = BOMVersionUtil.autoCreateVersion(org, material, null, null, null, "E1", 7L, "C");

        assertEquals(Records.defaultRule("B").getPkValue(), route.getDynamicObject("bomversionrule").getPkValue());
        assertTrue(route.getString("number").endsWith("-DEFB-route-V1"));
        assertEquals(date("2026-06-30"), Records.load("bd_bomversion_new", route.getPkValue()).getDate("invaliddate"));
        assertTrue(formula.getString("number").endsWith("-DEFC-formula-V1"));
        assertTrue(Records.load("bd_bomversion_new", formula.getPkValue()).getDate("effectdate").getTime()
                <= System.currentTimeMillis());
    }

    @Test
    public void autoCreateVersionFailsWithTheReasonAsItsMessage() {
        // Each message names the version kind of the call: BOM for autoCreateBOMVersion and the
        // type "X" fallback, route for autoCreateRouteVersion. A type without a default rule fails
        // before any version is made.
        assertFailure("创建组织为空，无法创建BOM版本。", () -> BOMVersionUtil.autoCreateBOMVersion(null, material, rule, null, null, "", 0L));
        assertFailure("物料为空，无法创建工艺路线版本。", () -> BOMVersionUtil.autoCreateRouteVersion(org, null, rule, null, null, "", 0L));
        assertFailure("未找到默认版本规则，无法创建BOM版本。", () -> BOMVersionUtil.autoCreateVersion(org, material, null, null, null, "", 0L, "X"));
        // A one-row rule allows exactly one version, so the second createVersion on it has no free
        // row left.
        DynamicObject single = Records.rule(Records.unique("R"), "V1");
        createVersion(single);
        assertFailure("无可用版本号，不允许创建BOM版本。", () -> createVersion(single));
        // A stored record already holds the number the new version would get. Only the "-bom-V1"
        // part of the message is checked, because the message also holds the generated number.
        DynamicObject other = Records.rule(Records.unique("R"), "V1");
        save("bd_bomversion_new", "number", material.getString("number") + "-" + other.getString("number") + "-bom-V1");
        try {
            createVersion(other);
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("-bom-V1"));
        }
    }

    @Test
    public void createBomVersionByECNGivesVersionsToTheRowsThatNeedOne() {
        // Three ECN rows: a versioned material with control D, an unversioned material with
        // control B whose BOM type has versioning on, and a versioned material with control A.
        // Only the first two rows are expected to get a version.
        DynamicObject bomOrg = save("bos_org");
        DynamicObject versioned = save("bd_material", "number", Records.unique("M"), "isenablematerialversion", true);
        DynamicObject ecn = Records.create("pdm_bom_eco", "billno", Records.unique("ECN"), "org", org, "changetype", "A");
        row(ecn, "pentryentity", "proentrymaterialid", versioned, "entryversioncontrol", "D");
        row(ecn, "pentryentity", "proentrymaterialid", material, "entryversioncontrol", "B",
                "pentrybom", save("pdm_mftbom", "createorg", bomOrg), "bomtype", versionedType(rule));
        row(ecn, "pentryentity", "proentrymaterialid", versioned, "entryversioncontrol", "A");
        Records.store(ecn);
        DynamicObjectCollection rows = Records.load("pdm_bom_eco", ecn.getPkValue()).getDynamicObjectCollection("pentryentity");

        // An empty string means every row succeeded. Row 0's version takes the ECN's org, row 1's
        // takes the BOM's create org and the BOM type's rule, and row 2 stays empty despite its
        // versioned material.
        assertEquals("", BOMVersionUtil.createBomVersionByECN(Records.load("pdm_bom_eco", ecn.getPkValue()), rows));

        DynamicObject first = Records.load("bd_bomversion_new", rows.get(0).getDynamicObject("pentrynewversion").getPkValue());
        assertEquals(ecn.getString("billno"), first.getString("ecnbillno"));
        assertEquals(org.getPkValue(), first.getDynamicObject("createorg").getPkValue());
        DynamicObject second = Records.load("bd_bomversion_new", rows.get(1).getDynamicObject("pentrynewversion").getPkValue());
        assertEquals(bomOrg.getPkValue(), second.getDynamicObject("createorg").getPkValue());
        assertEquals(rule.getPkValue(), second.getDynamicObject("bomversionrule").getPkValue());
        assertNull(rows.get(2).getDynamicObject("pentrynewversion"));

        // A second run over the same rows keeps row 0 on the version it already has instead of
        // creating another one.
        assertEquals("", BOMVersionUtil.createBomVersionByECN(Records.load("pdm_bom_eco", ecn.getPkValue()), rows));
        assertEquals(first.getPkValue(), rows.get(0).getDynamicObject("pentrynewversion").getPkValue());
    }

    @Test
    public void createBomVersionByECNDeletesTheRunsVersionsWhenARowFails() {
        // The rule is used up before the ECN is built. Row 0 (versioned material, control D) can
        // get a version, but row 1, whose BOM type points at the exhausted rule, cannot.
        DynamicObject single = Records.rule(Records.unique("R"), "V1");
        createVersion(single);
        DynamicObject ecn = Records.create("pdm_bom_eco", "billno", Records.unique("ECN"), "org", org);
        row(ecn, "pentryentity", "proentrymaterialid", save("bd_material", "isenablematerialversion", true),
                "entryversioncontrol", "D");
        row(ecn, "pentryentity", "proentrymaterialid", material, "entryversioncontrol", "D", "bomtype", versionedType(single));
        Records.store(ecn);
        DynamicObjectCollection rows = Records.load("pdm_bom_eco", ecn.getPkValue()).getDynamicObjectCollection("pentryentity");

        // The failure comes back as the returned message, not as an exception. The version already
        // made for row 0 is deleted, so its id no longer exists.
        String message = BOMVersionUtil.createBomVersionByECN(Records.load("pdm_bom_eco", ecn.getPkValue()), rows);

        assertEquals("无可用版本号，不允许创建BOM版本。", message);
        assertFalse(BOMVersionUtil.isExistsVersionId(rows.get(0).getDynamicObject("pentrynewversion").getPkValue()));
    }

    @Test
    public void isNeedVersionFillsTheMaterialFromTheViewAndAsksTheMaterialOrTheBomType() {
        // The row names only a material view whose masterid is a versioned master. isNeedVersion
        // copies that master into proentrymaterialid before deciding.
        DynamicObject master = save("bd_material", "isenablematerialversion", true);
        DynamicObject ecn = Records.create("pdm_bom_eco", "org", org);
        DynamicObject pentry = row(ecn, "pentryentity", "proentrymaterial", save("bd_material", "masterid", master),
                "entryversioncontrol", "D");

        assertTrue(BOMVersionUtil.isNeedVersion(true, ecn, pentry));
        assertEquals(master.getPkValue(), pentry.getDynamicObject("proentrymaterialid").getPkValue());
        pentry.set("proentrymaterialid", material);
        // With an unversioned material the answer is false until the row's BOM type has versioning
        // on. A false first argument gives false even then.
        assertFalse(BOMVersionUtil.isNeedVersion(true, ecn, pentry));
        pentry.set("bomtype", versionedType(rule));
        assertTrue(BOMVersionUtil.isNeedVersion(true, ecn, pentry));
        assertFalse(BOMVersionUtil.isNeedVersion(false, ecn, pentry));
    }

    @Test
    public void createRouteVersionByECNFollowsTheOrgsRouteVersionParameter() {
        // Only org has isopenrouteversion set; off has no parameter. changetype B is set on the
        // loaded bill in memory and never stored.
        DynamicObject off = save("bos_org");
        Records.appParam(org, "isopenrouteversion", true);
        DynamicObject ecn = Records.create("pdm_bom_eco", "billno", Records.unique("ECN"), "org", org);
        row(ecn, "pentryentity", "proentrymaterialid", material, "entryversioncontrol", "B", "pentryroute",
                save("pdm_route", "createorg", org));
        row(ecn, "pentryentity", "proentrymaterialid", material, "entryversioncontrol", "C");
        Records.store(ecn);
        DynamicObject bill = Records.load("pdm_bom_eco", ecn.getPkValue());
        bill.set("changetype", "B");
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("pentryentity");

        // The control B row with a route gets a version under the default type B rule, and the
        // control C row gets none.
        assertEquals("", BOMVersionUtil.createRouteVersionByECN(bill, rows));
        DynamicObject version = rows.get(0).getDynamicObject("pentrynewrtversion");
        assertEquals(Records.defaultRule("B").getPkValue(), version.getDynamicObject("bomversionrule").getPkValue());
        assertNull(rows.get(1).getDynamicObject("pentrynewrtversion"));

        // After clearing the field, a rerun links the same version again rather than creating a
        // new one.
        rows.get(0).set("pentrynewrtversion", null);
        BOMVersionUtil.createRouteVersionByECN(bill, rows);
        assertEquals(version.getPkValue(), rows.get(0).getDynamicObject("pentrynewrtversion").getPkValue());

        // Once both the bill and the route belong to off, whose route version parameter is not
        // set, no route version is linked.
        bill.set("org", off);
        ((DynamicObject) rows.get(0).getDynamicObject("pentryroute")).set("createorg", off);
        rows.get(0).set("pentrynewrtversion", null);
        BOMVersionUtil.createRouteVersionByECN(bill, rows);
        assertNull(rows.get(0).getDynamicObject("pentrynewrtversion"));
    }

    @Test
    public void createBomEntryVersionReusesTheCurrentVersionUnderTheTypesRule() {
        // The BOM's type has versioning on, so its rule is used, and a second call returns the
        // same version. A type without versioning falls back to default rule A, and a null BOM
        // gives null.
        DynamicObject bom = save("pdm_mftbom", "createorg", org, "type", versionedType(rule));

        DynamicObject created = BOMVersionUtil.createBomEntryVersion(bom, material, 0L, "E1");
        DynamicObject again = BOMVersionUtil.createBomEntryVersion(bom, material, 0L, "E1");

        assertEquals(rule.getPkValue(), created.getDynamicObject("bomversionrule").getPkValue());
        assertEquals(created.getPkValue(), again.getPkValue());
        DynamicObject plain = save("pdm_mftbom", "createorg", org, "type", save("mpdm_bomtype"));
        assertEquals(Records.defaultRule("A").getPkValue(), BOMVersionUtil.createBomEntryVersion(plain,
                Records.material(Records.unique("M")), 0L, "E1").getDynamicObject("bomversionrule").getPkValue());
        assertNull(BOMVersionUtil.createBomEntryVersion(null, material, 0L, "E1"));
    }

    @Test
    public void getInitVersionGivesTheLastUnusedVersionBeforeTheFirstUsedOne() {
        // Traced as a scan over v3, v2, v1 under getNotUsedVersionId's rule. With nothing used,
        // the scan reaches v1.
        DynamicObject v1 = createVersion(rule);
        DynamicObject v2 = createVersion(rule);
        DynamicObject v3 = createVersion(rule);

        assertEquals(v1.getPkValue(), BOMVersionUtil.getInitVersion(org, material, "A", rule).getPkValue());
        // A BOM in another org uses v2, so the scan stops after v3. Here getVersion with true
        // still gives v1, while getBomVersionByMaterial agrees with getInitVersion.
        save("pdm_mftbom", "materialid", material, "version", v2, "createorg", save("bos_org"));
        assertEquals(v3.getPkValue(), BOMVersionUtil.getInitVersion(org, material, "A", rule).getPkValue());
        assertEquals(v1.getPkValue(), BOMVersionUtil.getVersion(org, material, rule, "A", true).getPkValue());
        assertEquals(v3.getPkValue(), BOMVersionUtil.getBomVersionByMaterial((Long) org.getPkValue(),
                (Long) material.getPkValue(), (Long) rule.getPkValue()).getPkValue());

        // With BOM_Ver_Org_Seq set to true, the other org's BOM is no longer counted and v1 comes
        // back. The finally block restores false so later asserts and tests see the default.
        Records.param("BOM_Ver_Org_Seq", "true");
        try {
            assertEquals(v1.getPkValue(), BOMVersionUtil.getInitVersion(org, material, "A", rule).getPkValue());
        } finally {
            Records.param("BOM_Ver_Org_Seq", "false");
        }
        // v3 is used in the same org, so the scan stops at its first entry and finds nothing
        // unused. A null org also gives null.
        save("pdm_mftbom", "materialid", material, "version", v3, "createorg", org);
        assertNull(BOMVersionUtil.getInitVersion(org, material, "A", rule));
        assertNull(BOMVersionUtil.getInitVersion(null, material, "A", rule));
    }

    @Test
    public void getInitVersionForRoutesLooksAtTheRoutesVersionsAndSkipsVersionsNotCurrent() {
        // The third route version's invalid date is in the past.
        DynamicObject v1 = BOMVersionUtil.autoCreateRouteVersion(org, material, rule, null, null, "", 0L);
        DynamicObject v2 = BOMVersionUtil.autoCreateRouteVersion(org, material, rule, null, null, "", 0L);
        BOMVersionUtil.autoCreateRouteVersion(org, material, rule, null, date("2020-01-01"), "", 0L);

        assertEquals(v1.getPkValue(), BOMVersionUtil.getVersion(org, material, rule, "B", false).getPkValue());
        save("pdm_route", "material", material, "routeversion", v2, "createorg", org);
        assertEquals(Collections.singleton(v2.getPkValue()), BOMVersionUtil.getUsedVersionId((Long) material.getPkValue(),
                (Long) org.getPkValue(), new HashSet<>(Arrays.asList((Long) v1.getPkValue(), (Long) v2.getPkValue())), "B"));
        // After v2 is used, a current third version would be unused at the head of a newest-first
        // scan and would be returned. The null result shows the expired version is skipped.
        assertNull(BOMVersionUtil.getVersion(org, material, rule, "B", false));
    }

    @Test
    public void getNotUsedVersionIdStopsBeforeTheFirstUsedId() {
        // Ids are scanned in order, and the result is the last unused id before the first used
        // one. 7 when none are used, 5 when 6 is used, and 0 when the first id is used or the list
        // is empty.
        assertEquals(Long.valueOf(7L), BOMVersionUtil.getNotUsedVersionId(Arrays.asList(5L, 6L, 7L), Collections.emptySet()));
        assertEquals(Long.valueOf(5L), BOMVersionUtil.getNotUsedVersionId(Arrays.asList(5L, 6L, 7L), Collections.singleton(6L)));
        assertEquals(Long.valueOf(0L), BOMVersionUtil.getNotUsedVersionId(Arrays.asList(5L, 6L, 7L), Collections.singleton(5L)));
        assertEquals(Long.valueOf(0L), BOMVersionUtil.getNotUsedVersionId(Collections.emptyList(), Collections.emptySet()));
    }

    @Test
    public void versionRulesComeFromTheTypeFlagsOrTheBomType() {
        assertEquals(Records.defaultRule("A").getPkValue(), BOMVersionUtil.getDefaultVersionRule("A").getPkValue());
        assertEquals(Records.defaultRule("B").getPkValue(), BOMVersionUtil.getDefaultVersionRule("B").getPkValue());
        assertEquals(Records.defaultRule("C").getPkValue(), BOMVersionUtil.getDefaultVersionRule("C").getPkValue());

        DynamicObject type = versionedType(rule);
        // Only issalebom is loaded from the type, yet the rule comes back with its rows, so the
        // method loads what it needs itself. A type with a rule but no isversion flag gives null,
        // as does a null type.
        DynamicObject partial = BusinessDataServiceHelper.loadSingle(type.getPkValue(), "mpdm_bomtype", "issalebom");
        DynamicObject found = BOMVersionUtil.getBomTypeDefVersionRule(partial);
        assertEquals(rule.getPkValue(), found.getPkValue());
        assertEquals("V2", found.getDynamicObjectCollection("entryentity").get(1).getString("version"));
        assertNull(BOMVersionUtil.getBomTypeDefVersionRule(save("mpdm_bomtype", "versionrule", rule)));
        assertNull(BOMVersionUtil.getBomTypeDefVersionRule(null));
    }

    @Test
    public void checkIsSameRuleComparesTheVersionsRule() {
        DynamicObject version = createVersion(rule);
        // The version is loaded with only its number, yet getVersionRule finds the rule.
        // checkIsSameRule treats a null rule as matching.
        DynamicObject bare = BusinessDataServiceHelper.loadSingle(version.getPkValue(), "bd_bomversion_new", "number");

        assertEquals(rule.getPkValue(), BOMVersionUtil.getVersionRule(bare).getPkValue());
        assertTrue(BOMVersionUtil.checkIsSameRule(rule, bare));
        assertFalse(BOMVersionUtil.checkIsSameRule(Records.defaultRule("A"), version));
        assertTrue(BOMVersionUtil.checkIsSameRule(null, version));
        assertTrue(BOMVersionUtil.isExistsVersionId(version.getPkValue()));
        assertFalse(BOMVersionUtil.isExistsVersionId(-1L));
    }

    @Test
    public void parametersAreReadForTheOrgAndFromThePdmParameters() {
        // bomsubmitautogenvera and bomsubmitautogenverb are set to opposite values, so
        // isAutoGenEntryVersion and isAutoGenCopEntryVersion can be told apart.
        Records.appParam(org, "bomsubmitautogenvera", true);
        Records.appParam(org, "bomsubmitautogenverb", false);

        assertTrue(BOMVersionUtil.isAutoGenEntryVersion((Long) org.getPkValue()));
        assertFalse(BOMVersionUtil.isAutoGenCopEntryVersion((Long) org.getPkValue()));
        // isopenrouteversion was never set for this org, and a newly saved org has no parameters
        // at all, so both reads give false.
        assertFalse(BOMVersionUtil.isRouteVsersion((Long) org.getPkValue()));
        assertFalse(BOMVersionUtil.getBizAppParam((Long) save("bos_org").getPkValue(), "bomsubmitautogenvera", "fmm"));
        // Route_Ver_Org_Seq is a PDM parameter, not an org parameter, and is read anew on each
        // call.
        Records.param("Route_Ver_Org_Seq", "true");
        assertTrue(BOMVersionUtil.queryRouteVersionByOrg());
        Records.param("Route_Ver_Org_Seq", "false");
        assertFalse(BOMVersionUtil.queryRouteVersionByOrg());
    }

    @Test
    public void parseDateTakesEachListedPattern() throws ParseException {
        Date day = date("2026-03-05");
        // Each listed pattern parses to the same day.
        for (String text : new String[]{"2026-03-05", "2026年03月05日", "2026/03/05", "20260305"}) {
            assertEquals(text, day, BOMVersionUtil.parseDate(text));
        }
        // The slash pattern also takes hours and minutes.
        assertEquals(date("2026-03-05 08:30:00"), BOMVersionUtil.parseDate("2026/03/05 08:30"));
        // Null gives null, and text that fits no pattern throws ParseException.
        assertNull(BOMVersionUtil.parseDate(null));
        try {
            BOMVersionUtil.parseDate("05.03.2026");
            fail();
        } catch (ParseException expected) {
            // no pattern fits
        }
        // A null invalid date becomes 2999-12-31; any other date is returned unchanged.
        // getTypeName gives the route and formula names for B and C and "BOM" for anything else,
        // including null.
        assertEquals(date("2999-12-31"), BOMVersionUtil.getInValidDate(null));
        assertEquals(day, BOMVersionUtil.getInValidDate(day));
        assertEquals("工艺路线", BOMVersionUtil.getTypeName("B"));
        assertEquals("产品配方", BOMVersionUtil.getTypeName("C"));
        assertEquals("BOM", BOMVersionUtil.getTypeName(null));
    }

    /**
     * Makes a BOM version for the shared org and material with no dates and no ECN. Each call uses
     * up the next free row of versionRule.
     */
    private DynamicObject createVersion(DynamicObject versionRule) {
        return BOMVersionUtil.autoCreateBOMVersion(org, material, versionRule, null, null, "", 0L);
    }

    /**
     * Saves a BOM type with versioning on that points at versionRule.
     */
    private static DynamicObject versionedType(DynamicObject versionRule) {
        return save("mpdm_bomtype", "isversion", true, "versionrule", versionRule);
    }

    /**
     * Passes only when the call throws KDBizException with exactly this message. Returning
     * normally fails the test.
     */
    private static void assertFailure(String message, Runnable call) {
        try {
            call.run();
            fail();
        } catch (KDBizException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
