/*
 * Exercises the tool-requirement card helpers against records kept through Records. It covers
 * which route cards belong to projects, which cards already have tool-requirement entries or
 * status-C tool demands, and how auditing or unauditing demands rewrites entry statuses and scope
 * status. The @Before method rebuilds one shared fixture before each test, and most expected sets
 * below are traced from it. Changing a card, status or org there therefore changes several
 * assertions.
 */
package kd.mmc.pdm.common.workcard;

import static kd.mmc.pdm.common.Records.ids;
import static kd.mmc.pdm.common.Records.row;
import static kd.mmc.pdm.common.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.mmc.pdm.common.Records;

public class ToolRequireCardUtilsTest {
    /**
     * Rebuilt before every test; org owns every card and demand saved in the setup.
     */
    private DynamicObject org;
    private DynamicObject open;
    private DynamicObject c1;
    private DynamicObject c2;
    private DynamicObject c3;
    private DynamicObject c4;
    private DynamicObject d1;
    private DynamicObject first;
    private DynamicObject scope;

    @Before
    public void saveCardsAndDemands() {
        org = save("bos_org");
        open = save("bd_project", "prjstate", save("bd_projectstatus", "number", "OPEN"));
        // Two work type controls are built here: one whose entry lists mpdm_cardtooldemand and one
        // that lists only mpdm_other. The helpers tell cards apart by this list.
        DynamicObject demandCtrl = Records.create("mpdm_worktypectrl");
        row(demandCtrl, "entryentity", "basedata", "mpdm_cardtooldemand");
        DynamicObject otherCtrl = Records.create("mpdm_worktypectrl");
        row(otherCtrl, "entryentity", "basedata", "mpdm_other");
        DynamicObject demandType = save("mpdm_cardtype", "worktypectrl", Records.store(demandCtrl));
        // c1 and c2 use the demand-listing card type, c3 uses the other one, and c4 has no card
        // type at all.
        c1 = save("mpdm_mrocardroute", "cardtype", demandType);
        c2 = save("mpdm_mrocardroute", "cardtype", demandType);
        c3 = save("mpdm_mrocardroute", "cardtype", save("mpdm_cardtype", "worktypectrl", Records.store(otherCtrl)));
        c4 = save("mpdm_mrocardroute");
        // Only c1's demand has status C; c2's has A, and the lookups below treat the two
        // differently.
        d1 = demand(c1, org, "C");
        demand(c2, org, "A");
        scope = save("pdm_projectscope");
        // first holds c1 at A and c2 at C. It shares scope with the c4 card saved below, so the
        // audit test's scope check depends on both cards.
        first = card(org, scope, open, c1, "A", c2, "C");
        // This is the only card whose scope already has toolcreatestatus B.
        card(org, save("pdm_projectscope", "toolcreatestatus", "B"), open, c3, "C");
        card(org, scope, open, c4, "D");
    }

    @Test
    public void getProjectCardMapKeepsTheCardsWhoseWorkTypeControlListsTheEntity() {
        DynamicObject closed = save("bd_project");
        DynamicObject none = save("bd_project");
        DynamicObject workPackage = Records.create("pmpd_workpackage", "project", open);
        row(workPackage, "entryentity", "jobcard", c1);
        row(workPackage, "entryentity", "jobcard", c3);
        Records.store(workPackage);
        DynamicObject other = Records.create("pmpd_workpackage", "project", closed);
        row(other, "entryentity", "jobcard", c4);
        Records.store(other);

        // open has c1 and c3 in its work package, but c3's control does not list the entity, so
        // only c1 remains. closed's only card, c4, has no card type, and none has no work package,
        // yet both still get an empty set rather than a missing key.
        Map<Long, Set<Long>> cards = ToolRequireCardUtils.getProjectCardMap(ids(open, closed, none), "mpdm_cardtooldemand");

        assertEquals(ids(c1), cards.get(open.getPkValue()));
        assertEquals(Collections.emptySet(), cards.get(closed.getPkValue()));
        assertEquals(Collections.emptySet(), cards.get(none.getPkValue()));
    }

    @Test
    public void existingCardsAreFoundPerOrgAndReason() {
        Set<Long> orgs = ids(org);
        Set<Long> cards = ids(c1, c2, c3, c4);

        // c3 is the only card left out; its tool requirement card is the one whose scope status is
        // B.
        assertEquals(ids(c1, c2, c4), ToolRequireCardUtils.getToolRequireCard(orgs, cards));
        // Only c1 counts: its demand in org has status C, while c2's has A.
        assertEquals(ids(c1), ToolRequireCardUtils.getCardToolDemand(orgs, cards));
        // With 0L the result is c1 (entry status A) and c4 (D), leaving out c2 and c3, whose
        // entries are C. Passing first's key gives an empty set.
        assertEquals(ids(c1, c4), ToolRequireCardUtils.getExistCRDCardIds(cards, (Long) org.getPkValue(), 0L));
        assertEquals(ids(), ToolRequireCardUtils.getExistCRDCardIds(cards, (Long) org.getPkValue(), (Long) first.getPkValue()));
        assertEquals(ids(c1), ToolRequireCardUtils.getExistCTDCardIds(cards, (Long) org.getPkValue()));
        // c3's control lists only mpdm_other and c4 has no card type, so these two come back, not
        // c1 or c2.
        assertEquals(ids(c3, c4), ToolRequireCardUtils.getExistWorkTypeCtrl(cards));
        // c3 and c4 come back for any org. Of c1 and c2, only c1 does, since only it has a
        // status-C demand in that org; a fresh org with no demands drops both.
        assertEquals(ids(c1, c3, c4), ToolRequireCardUtils.getCardIds(cards, (Long) org.getPkValue()));
        assertEquals(ids(c3, c4), ToolRequireCardUtils.getCardIds(cards, (Long) save("bos_org").getPkValue()));

        // The first set is changed in place.
        ToolRequireCardUtils.removeSetCollect(cards, ids(c1, c3));
        assertEquals(ids(c2, c4), cards);
    }

    @Test
    public void auditLinksTheDemandsOfTheCardsOrgAndClosesFinishedProjectScopes() {
        DynamicObject c5 = save("mpdm_mrocardroute");
        DynamicObject c6 = save("mpdm_mrocardroute");
        DynamicObject c7 = save("mpdm_mrocardroute");
        DynamicObject partScope = save("pdm_projectscope");
        // partly mixes an entry whose demand is in the card's org (c5) with one whose demand
        // belongs to another org (c7).
        DynamicObject partly = card(org, partScope, open, c5, "A", c7, "B");
        // The project's status number is BUSINESSCLOSURE_S, and its card's entry stays at A even
        // though c6 has a status-C demand in org.
        DynamicObject closedProject = save("bd_project", "prjstate", save("bd_projectstatus", "number", "BUSINESSCLOSURE_S"));
        DynamicObject closed = card(org, save("pdm_projectscope"), closedProject, c6, "A");
        Map<Long, DynamicObject> demands = new HashMap<>();
        demands.put((Long) c1.getPkValue(), d1);
        demands.put((Long) c5.getPkValue(), demand(c5, org, "C"));
        demands.put((Long) c6.getPkValue(), demand(c6, org, "C"));
        demands.put((Long) c7.getPkValue(), demand(c7, save("bos_org"), "C"));

        ToolRequireCardUtils.updateToolRequireCardStatus("audit", demands);

        DynamicObject entry = entry(first, 0);
        assertEquals("C", entry.getString("toolstatus"));
        assertEquals(d1.getPkValue(), entry.getDynamicObject("workcardtool").getPkValue());
        // c5 is linked and set to C; c7 stays B with no link because its demand's createorg is not
        // the card's org.
        assertEquals("C", entry(partly, 0).getString("toolstatus"));
        assertEquals("B", entry(partly, 1).getString("toolstatus"));
        assertNull(entry(partly, 1).getDynamicObject("workcardtool"));
        assertEquals("A", entry(closed, 0).getString("toolstatus"));
        // scope now holds only entries at C (c1, c2) and D (c4), and its status becomes B.
        // partScope keeps its empty value while c7 is still B.
        assertEquals("B", Records.load("pdm_projectscope", scope.getPkValue()).getString("toolcreatestatus"));
        assertEquals("", Records.load("pdm_projectscope", partScope.getPkValue()).getString("toolcreatestatus"));
        // partly is rewritten by the audit, but its projectnum reference still points at open.
        assertEquals(open.getPkValue(), Records.load("pdm_toolrequirecard", partly.getPkValue())
                .getDynamicObject("projectnum").getPkValue());
    }

    @Test
    public void unauditUnlinksTheDemandsAndReopensTheEntries() {
        DynamicObject c5 = save("mpdm_mrocardroute");
        DynamicObject withUser = card(org, save("pdm_projectscope"), open, c5, "C");
        // Links c5's entry to d5 and adds a user to its muluser list, the one difference from
        // first's entry.
        DynamicObject row = withUser.getDynamicObjectCollection("entryentity").get(0);
        DynamicObject d5 = demand(c5, org, "C");
        row.set("workcardtool", d5);
        row(row, "muluser", "basedataid", save("bos_user"));
        Records.store(withUser);
        // first's c1 entry is put into the audited state: status C, linked to d1.
        DynamicObject linked = Records.load("pdm_toolrequirecard", first.getPkValue());
        linked.getDynamicObjectCollection("entryentity").get(0).set("toolstatus", "C");
        linked.getDynamicObjectCollection("entryentity").get(0).set("workcardtool", d1);
        Records.store(linked);
        Map<Long, DynamicObject> demands = new HashMap<>();
        demands.put((Long) c1.getPkValue(), d1);
        demands.put((Long) c5.getPkValue(), d5);

        ToolRequireCardUtils.updateToolRequireCardStatus("unaudit", demands);

        // Without a user, the entry goes back to A and loses its link; the entry with a user goes
        // to B instead.
        assertEquals("A", entry(first, 0).getString("toolstatus"));
        assertNull(entry(first, 0).getDynamicObject("workcardtool"));
        assertEquals("B", entry(withUser, 0).getString("toolstatus"));
    }

    @Test
    public void setEntityColumnAddsTheFieldsTheLogicReads() {
        PreparePropertysEventArgs event = new PreparePropertysEventArgs();

        ToolRequireCardUtils.setEntityColumn(event);

        // Compared as a list, so order counts: a new or reordered field in setEntityColumn must be
        // mirrored here.
        assertEquals(Arrays.asList("billno", "billstatus", "projectrange", "cardnum", "requiretool", "toolstatus",
                "muluser", "moddate", "moduser", "user"), event.getFieldKeys());
    }

    /**
     * A tool demand for card in createOrg, saved with enable "1". In these tests, C is the status
     * that makes a demand count.
     */
    private static DynamicObject demand(DynamicObject card, DynamicObject createOrg, String status) {
        return save("mpdm_cardtooldemand", "workcard", card, "createorg", createOrg, "status", status, "enable", "1");
    }

    /**
     * cardStatuses alternates a route card and its entry status, one entry per pair in order. An
     * odd count throws ArrayIndexOutOfBoundsException on the missing status.
     */
    private static DynamicObject card(DynamicObject org, DynamicObject scope, DynamicObject project, Object... cardStatuses) {
        DynamicObject card = Records.create("pdm_toolrequirecard", "org", org, "projectrange", scope, "projectnum", project);
        for (int i = 0; i < cardStatuses.length; i += 2) {
            row(card, "entryentity", "cardnum", cardStatuses[i], "toolstatus", cardStatuses[i + 1]);
        }
        return Records.store(card);
    }

    /**
     * Reloads the card from the store on each call, so assertions see what the helpers saved
     * rather than the local object. index follows the order of the pairs given to card.
     */
    private static DynamicObject entry(DynamicObject card, int index) {
        return Records.load("pdm_toolrequirecard", card.getPkValue()).getDynamicObjectCollection("entryentity").get(index);
    }
}
