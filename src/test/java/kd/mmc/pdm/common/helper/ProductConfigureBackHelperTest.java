/*
 * Tests the backups of product configurations. backProductConfigure copies pdm_productconfigure
 * records into new pdm_productconfigurebk records, each tied to its source by sourcebillid.
 * deleteProductConfigureBack removes the backups of given bills. checkIsSame judges whether a
 * record's feature rows are unchanged. copyDynamicObject copies fields between records under three
 * flags. The @Before method runs before every test, so each test starts with a new a and b that
 * have no backups.
 */
package kd.mmc.pdm.common.helper;

import static kd.mmc.pdm.common.Records.ids;
import static kd.mmc.pdm.common.Records.row;
import static kd.mmc.pdm.common.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mmc.pdm.common.Records;

public class ProductConfigureBackHelperTest {
    private DynamicObject a;
    private DynamicObject b;

    @Before
    public void saveConfigurations() {
        // a's feature row has only text and b's has only a value id. Each also has two tree rows
        // with their own materials.
        a = configuration("12", "", "Red");
        b = configuration("13", "31", "");
    }

    @Test
    public void backProductConfigureCopiesEachRecordIntoANewBackup() {
        // With only ids and no flags, every listed bill is backed up.
        ProductConfigureBackHelper.backProductConfigure(ids(a, b));

        DynamicObject[] backups = backups(a);
        assertEquals(1, backups.length);
        DynamicObject backup = backups[0];
        // The backup is a new record with its own pk and status C. Its materielno and tree rows
        // point to the same materials as the source.
        assertNotEquals(a.getPkValue(), backup.getPkValue());
        assertEquals("C", backup.getString("status"));
        assertEquals(a.getDynamicObject("materielno").getPkValue(), backup.getDynamicObject("materielno").getPkValue());
        DynamicObject feature = backup.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("Red", feature.getString("featurevalue"));
        // The feature row is copied as a new row with its own pk, not shared with the source.
        assertNotEquals(a.getDynamicObjectCollection("entryentity").get(0).getPkValue(), feature.getPkValue());
        DynamicObjectCollection tree = backup.getDynamicObjectCollection("treeentryentity");
        assertEquals(2, tree.size());
        assertEquals(a.getDynamicObjectCollection("treeentryentity").get(1).getDynamicObject("entrymaterial").getPkValue(),
                tree.get(1).getDynamicObject("entrymaterial").getPkValue());
        assertEquals(1, backups(b).length);

        // A second call backs up again with no check, so a has two backups. An empty set then adds
        // none.
        ProductConfigureBackHelper.backProductConfigure(ids(a, b));
        assertEquals(2, backups(a).length);
        ProductConfigureBackHelper.backProductConfigure(Collections.emptySet());
        assertEquals(2, backups(a).length);
    }

    @Test
    public void backProductConfigureSkipsUnsavedBackedUpAndUnchangedRecords() {
        // unsaved has no stored pk; the call skips it without failing and still backs up a.
        DynamicObject unsaved = Records.create("pdm_productconfigure");
        ProductConfigureBackHelper.backProductConfigure(new DynamicObject[]{unsaved, a}, false, true);
        assertEquals(1, backups(a).length);

        // With the change check off and the last flag on, a already has a backup and is not backed
        // up again.
        ProductConfigureBackHelper.backProductConfigure(new DynamicObject[]{a}, false, true);
        assertEquals(1, backups(a).length);

        // With the change check on, a as stored gives no new backup.
        ProductConfigureBackHelper.backProductConfigure(ids(a), true);
        assertEquals(1, backups(a).length);
        // The loaded copy is changed only in memory and is passed in directly, so the change alone
        // makes the second backup.
        DynamicObject changed = Records.load("pdm_productconfigure", a.getPkValue());
        changed.getDynamicObjectCollection("entryentity").get(0).set("featurevalue", "Blue");
        ProductConfigureBackHelper.backProductConfigure(new DynamicObject[]{changed}, true, false);
        assertEquals(2, backups(a).length);

        // Once Blue is stored, a check by id finds nothing new, so the count stays at two.
        Records.store(changed);
        ProductConfigureBackHelper.backProductConfigure(ids(a), true);
        assertEquals(2, backups(a).length);
        // After Green is stored, a gets a third backup, and b, which has no backup in this test,
        // gets its first.
        changed.getDynamicObjectCollection("entryentity").get(0).set("featurevalue", "Green");
        Records.store(changed);
        ProductConfigureBackHelper.backProductConfigure(ids(a, b), true);
        assertEquals(3, backups(a).length);
        assertEquals(1, backups(b).length);
    }

    @Test
    public void deleteProductConfigureBackDeletesEveryBackupOfTheGivenBills() {
        ProductConfigureBackHelper.backProductConfigure(ids(a, b));
        ProductConfigureBackHelper.backProductConfigure(ids(a));

        // An empty set deletes nothing.
        ProductConfigureBackHelper.deleteProductConfigureBack(Collections.emptySet());
        assertEquals(2, backups(a).length);
        // Every backup of a goes, while b's backup stays.
        ProductConfigureBackHelper.deleteProductConfigureBack(ids(a));
        assertEquals(0, backups(a).length);
        assertEquals(1, backups(b).length);
    }

    @Test
    public void checkIsSameMatchesFeatureRowsBothWays() {
        // a was saved with "Red", and the test expects "RED" to count as the same, so feature text
        // is matched without regard to case.
        DynamicObject same = Records.load("pdm_productconfigure", a.getPkValue());
        same.getDynamicObjectCollection("entryentity").get(0).set("featurevalue", "RED");
        assertTrue(ProductConfigureBackHelper.checkIsSame(same));

        same.getDynamicObjectCollection("entryentity").get(0).set("featurevalue", "Blue");
        assertFalse(ProductConfigureBackHelper.checkIsSame(same));

        // b's row has a value id, so changed text is ignored and only a different id, 32 instead
        // of 31, counts as a change.
        DynamicObject byValueId = Records.load("pdm_productconfigure", b.getPkValue());
        byValueId.getDynamicObjectCollection("entryentity").get(0).set("featurevalue", "ignored");
        assertTrue(ProductConfigureBackHelper.checkIsSame(byValueId));
        byValueId.getDynamicObjectCollection("entryentity").get(0).set("featurevalueid", "32");
        assertFalse(ProductConfigureBackHelper.checkIsSame(byValueId));

        // An extra row, or no rows at all, does not match b's single row.
        DynamicObject fewer = Records.load("pdm_productconfigure", b.getPkValue());
        row(fewer, "entryentity", "featurenumberid", "14", "featurevalueid", "41");
        assertFalse(ProductConfigureBackHelper.checkIsSame(fewer));
        fewer.getDynamicObjectCollection("entryentity").clear();
        assertFalse(ProductConfigureBackHelper.checkIsSame(fewer));

        // A record with a pk that is not stored is not the same, while null counts as the same.
        assertFalse(ProductConfigureBackHelper.checkIsSame(Records.create("pdm_productconfigure", "id", -5L)));
        assertTrue(ProductConfigureBackHelper.checkIsSame(null));
    }

    /**
     * The asserts show the flags in order: copy the entry rows, copy the multi-select rows, and
     * clear the ids.
     */
    @Test
    public void copyDynamicObjectCopiesSharedFieldsEntriesAndOnlyOnRequestMultiSelects() {
        DynamicObject user = save("bos_user");
        DynamicObject card = Records.create("pdm_toolrequirecard", "billno", "B1", "billstatus", "A");
        DynamicObject entry = row(card, "entryentity", "toolstatus", "A");
        row(entry, "muluser", "basedataid", user);
        Records.store(card);
        DynamicObject org = save("bos_org");
        // The target already has its own billno and an org.
        DynamicObject to = Records.create("pdm_toolrequirecard", "billno", "old", "org", org);

        ProductConfigureBackHelper.copyDynamicObject(card, to, true, false, true);

        // billno is overwritten from the card. The card sets no org, and the target keeps its own
        // org.
        assertEquals("B1", to.getString("billno"));
        assertEquals(org.getPkValue(), to.getDynamicObject("org").getPkValue());
        DynamicObject copied = to.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("A", copied.getString("toolstatus"));
        // With the multi-select flag off, muluser stays empty. With the id flag on, the head id
        // and the row id both stay at 0.
        assertTrue(copied.getDynamicObjectCollection("muluser").isEmpty());
        assertEquals(0L, to.getLong("id"));
        assertEquals(0L, copied.getLong("id"));

        DynamicObject withUsers = Records.create("pdm_toolrequirecard");
        // With the multi-select flag on and the id flag off, the user rows are copied and the
        // target takes the card's pk.
        ProductConfigureBackHelper.copyDynamicObject(card, withUsers, true, true, false);
        DynamicObject userRow = withUsers.getDynamicObjectCollection("entryentity").get(0)
                .getDynamicObjectCollection("muluser").get(0);
        assertEquals(user.getPkValue(), userRow.getDynamicObject("basedataid").getPkValue());
        assertEquals(card.getPkValue(), withUsers.getPkValue());

        // With all flags off, a field of the target that the source lacks (sourcebillid) keeps its
        // value, the shared head fields are copied, and no tree rows are copied.
        DynamicObject backup = Records.create("pdm_productconfigurebk", "sourcebillid", 9L);
        ProductConfigureBackHelper.copyDynamicObject(a, backup, false, false, false);
        assertEquals(9L, backup.getLong("sourcebillid"));
        assertEquals(a.getDynamicObject("materielno").getPkValue(), backup.getDynamicObject("materielno").getPkValue());
        assertTrue(backup.getDynamicObjectCollection("treeentryentity").isEmpty());
    }

    /**
     * A stored configuration with one feature row and two tree rows, each with a new unique
     * material.
     */
    private static DynamicObject configuration(String featureId, String valueId, String value) {
        DynamicObject config = Records.create("pdm_productconfigure", "materielno", Records.material(Records.unique("M")));
        row(config, "entryentity", "featurenumberid", featureId, "featurevalueid", valueId, "featurevalue", value);
        row(config, "treeentryentity", "entrymaterial", Records.material(Records.unique("M")));
        row(config, "treeentryentity", "entrymaterial", Records.material(Records.unique("M")));
        return Records.store(config);
    }

    /**
     * A bill's backups, found by sourcebillid.
     */
    private static DynamicObject[] backups(DynamicObject source) {
        return BusinessDataServiceHelper.load("pdm_productconfigurebk", null,
                new QFilter[]{new QFilter("sourcebillid", "=", source.getPkValue())});
    }
}
