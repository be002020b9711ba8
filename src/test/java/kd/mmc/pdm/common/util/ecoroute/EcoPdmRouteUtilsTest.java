/*
 * Tests the route change checks that compare change rows against stored main and replacement
 * routes, and against rows already accepted earlier in the same batch. getRouteByDatabase loads
 * the stored routes for the batch's orgs into keyed maps. validateRouteHead checks one row against
 * those maps and against the batch set, and fills param. addRepeatMainSet then records the row
 * under the keys from that param, so a later row with the same key fails. The batch set survives
 * between calls until clearData, and the thread test demands that it be kept per thread.
 */
package kd.mmc.pdm.common.util.ecoroute;

import static kd.mmc.pdm.common.Records.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mmc.pdm.common.Records;

public class EcoPdmRouteUtilsTest {
    private DynamicObject org;
    private DynamicObject version;
    private DynamicObject material;
    private DynamicObject materialGroup;
    private DynamicObject routeGroup;
    private DynamicObject mainA;
    /**
     * Stored change rows keyed by primary key, which is the input getRouteByDatabase expects.
     */
    private Map<Long, DynamicObject> batch;

    @Before
    public void saveRoutes() {
        // Clears any batch entries left on this thread by an earlier test.
        EcoPdmRouteUtils.clearData();
        org = save("bos_org");
        version = save("bd_bomversion_new", "name", "V1");
        material = save("bd_material");
        materialGroup = save("bd_materialgroup");
        routeGroup = save("mpdm_routegroup");
        // Stored main routes exist for each type: A by material, B by material group, C by route
        // group.
        mainA = route("pdm_route", "A", true, "status", "C", "material", material);
        route("pdm_route", "A", false, "status", "B", "material", material, "routereplaceid", 5L);
        route("pdm_route", "B", true, "status", "C", "materialgroup", materialGroup);
        route("pdm_route", "C", true, "status", "C", "group", routeGroup);
        // This replacement route has status "A", unlike the other stored routes, and the tests
        // expect it not to be loaded.
        route("pdm_route", "C", false, "status", "A", "group", routeGroup, "routereplaceid", 6L);
        batch = new HashMap<>();
        // One main change row per type is stored so that getRouteByDatabase finds the org and
        // version they use.
        for (DynamicObject row : new DynamicObject[]{change("A", true, "material", material),
                change("B", true, "materialgroup", materialGroup), change("C", true, "group", routeGroup)}) {
            Records.store(row);
            batch.put((Long) row.getPkValue(), row);
        }
    }

    @Test
    public void getRouteByDatabaseKeysTheStoredRoutesOfTheBatchsOrgs() {
        ExistRouteEntity routes = EcoPdmRouteUtils.getRouteByDatabase(batch);

        // Every key starts with the org id, the version name "V1" and "0"; type A keys continue
        // with the material id and "0", replacement keys put the replace id first.
        String key = String.valueOf(org.getPkValue()) + "V1" + "0";
        assertEquals(Collections.singleton(mainA.getPkValue()), routes.getMainAMap().get(key + material.getPkValue() + "0"));
        assertTrue(routes.getNoMainAMap().containsKey(key + "5" + material.getPkValue() + "0"));
        assertTrue(routes.getMainBMap().containsKey(key + materialGroup.getPkValue()));
        assertTrue(routes.getMainCMap().containsKey(key + routeGroup.getPkValue()));
        // The only type C replacement route has status "A", and no key is made for it.
        assertTrue(routes.getNoMainCMap().isEmpty());

        DynamicObject orgless = change("A", true, "material", material);
        orgless.set("createorg", null);
        // A change row without an org adds nothing to the maps.
        assertTrue(EcoPdmRouteUtils.getRouteByDatabase(Collections.singletonMap(1L, orgless)).getMainAMap().isEmpty());
    }

    @Test
    public void validateRouteHeadReportsAMainRouteTakenByAnotherStoredRoute() {
        ExistRouteEntity routes = EcoPdmRouteUtils.getRouteByDatabase(batch);
        Map<String, String> param = new HashMap<>();
        DynamicObject own = change("A", true, "material", material, "routeid", mainA.getPkValue());

        // A row that names the stored main route itself as its route id does not clash with it.
        assertEquals("", EcoPdmRouteUtils.validateRouteHead(routes, own, param));
        // The check also fills param with the row's main flag and type, which addRepeatMainSet
        // reads afterwards.
        assertEquals("1", param.get("ismain"));
        assertEquals("A", param.get("type"));
        assertEquals("当前版本已存在相同物料、辅助属性和WBS号的主工艺路线。",
                EcoPdmRouteUtils.validateRouteHead(routes, change("A", true, "material", material), param));
        // Setting a WBS changes the key, so the stored main route no longer matches.
        assertEquals("", EcoPdmRouteUtils.validateRouteHead(routes, change("A", true, "material", material,
                "wbs", save("bd_wbs")), param));
        assertEquals("当前版本已存在相同WBS号和物料控制组的主工艺路线。",
                EcoPdmRouteUtils.validateRouteHead(routes, change("B", true, "materialgroup", materialGroup), param));
        assertEquals("B", param.get("type"));
        assertEquals("当前版本、WBS号和工艺路线分组下已存在主工艺路线。",
                EcoPdmRouteUtils.validateRouteHead(routes, change("C", true, "group", routeGroup), param));
    }

    @Test
    public void validateRouteHeadChecksReplaceRoutesByTheirReplaceId() {
        ExistRouteEntity routes = EcoPdmRouteUtils.getRouteByDatabase(batch);
        Map<String, String> param = new HashMap<>();

        // A replacement row must carry a replace id.
        assertEquals("非主工艺路线,替代号不能为空。",
                EcoPdmRouteUtils.validateRouteHead(routes, change("A", false, "material", material), param));
        assertEquals("0", param.get("ismain"));
        // The type is recorded only for main rows.
        assertNull(param.get("type"));
        assertEquals("当前版本已存在相同物料、辅助属性和WBS号且替代号相同的工艺路线。", EcoPdmRouteUtils.validateRouteHead(routes,
                change("A", false, "material", material, "routereplaceid", 5L), param));
        // Replace id 7 matches no stored replacement, unlike 5.
        assertEquals("", EcoPdmRouteUtils.validateRouteHead(routes,
                change("A", false, "material", material, "routereplaceid", 7L), param));
        // Replace id 6 belongs to the status "A" route, which was never loaded, so it passes.
        assertEquals("", EcoPdmRouteUtils.validateRouteHead(routes,
                change("C", false, "group", routeGroup, "routereplaceid", 6L), param));
    }

    @Test
    public void addRepeatMainSetMakesALaterRowWithTheSameKeyInTheBatchFail() {
        ExistRouteEntity routes = EcoPdmRouteUtils.getRouteByDatabase(batch);
        // A new material matches no stored route, so the first checks pass and only the batch set
        // can cause a clash.
        DynamicObject other = save("bd_material");
        DynamicObject main = change("A", true, "material", other);
        DynamicObject replace = change("B", false, "materialgroup", materialGroup, "routereplaceid", 8L);
        Map<String, String> param = new HashMap<>();
        Map<String, String> replaceParam = new HashMap<>();

        assertEquals("", EcoPdmRouteUtils.validateRouteHead(routes, main, param));
        // Records the accepted row, which makes a later row with the same key fail with the
        // in-batch message.
        EcoPdmRouteUtils.addRepeatMainSet(main, param);
        assertEquals("", EcoPdmRouteUtils.validateRouteHead(routes, replace, replaceParam));
        EcoPdmRouteUtils.addRepeatMainSet(replace, replaceParam);

        assertEquals("工艺类型“物料”本次已存在相同物料，且具有相同辅助属性和WBS号的主工艺路线。",
                EcoPdmRouteUtils.validateRouteHead(routes, change("A", true, "material", other), param));
        assertEquals("工艺类型“物料组”本次已存在相同WBS号和物料控制组的替代工艺路线。", EcoPdmRouteUtils.validateRouteHead(routes,
                change("B", false, "materialgroup", materialGroup, "routereplaceid", 8L), param));
        // After clearData the same row passes again; param keeps its earlier entries because it
        // belongs to the caller.
        EcoPdmRouteUtils.clearData();
        assertEquals("", EcoPdmRouteUtils.validateRouteHead(routes, change("A", true, "material", other), param));
        assertFalse(param.isEmpty());
    }

    @Test
    public void aBatchCheckedOnAnotherThreadNeitherClearsNorSeesThisBatch() throws Exception {
        ExistRouteEntity routes = EcoPdmRouteUtils.getRouteByDatabase(batch);
        DynamicObject other = save("bd_material");
        Map<String, String> param = new HashMap<>();
        DynamicObject main = change("A", true, "material", other);
        EcoPdmRouteUtils.validateRouteHead(routes, main, param);
        EcoPdmRouteUtils.addRepeatMainSet(main, param);

        // The other thread validates against the same stored maps with its own batch set and then
        // clears that set.
        String[] otherBatch = new String[1];
        Thread thread = new Thread(() -> {
            otherBatch[0] = EcoPdmRouteUtils.validateRouteHead(routes, change("A", true, "material", other), new HashMap<>());
            EcoPdmRouteUtils.clearData();
        });
        thread.start();
        thread.join();

        // The other thread saw none of this thread's entries, and its clearData left them in
        // place.
        assertEquals("", otherBatch[0]);
        assertEquals("工艺类型“物料”本次已存在相同物料，且具有相同辅助属性和WBS号的主工艺路线。",
                EcoPdmRouteUtils.validateRouteHead(routes, change("A", true, "material", other), param));
    }

    private DynamicObject route(String entity, String type, boolean main, Object... fieldValues) {
        DynamicObject route = Records.create(entity, fieldValues);
        route.set("createorg", org);
        route.set("routeversion", version);
        route.set("processtype", type);
        route.set("ismainprocess", main);
        // Only pdm_route records are stored here; change rows come back unsaved, and saveRoutes
        // stores them itself.
        return "pdm_route".equals(entity) ? Records.store(route) : route;
    }

    private DynamicObject change(String type, boolean main, Object... fieldValues) {
        return route("pdm_ecoroute", type, main, fieldValues);
    }
}
