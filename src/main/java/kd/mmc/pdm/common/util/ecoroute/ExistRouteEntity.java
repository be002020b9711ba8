/*
 * The routes already stored, as EcoPdmRouteUtils.getRouteByDatabase collects them: per process
 * type (A material, B material group, C route group) and main or replace route, a map from the
 * route key to the set of route ids with that key. Each getter gives the same live map.
 */
package kd.mmc.pdm.common.util.ecoroute;

import java.util.HashMap;
import java.util.Map;

public class ExistRouteEntity {
    private final Map<String, Object> mainAMap = new HashMap<>();
    private final Map<String, Object> noMainAMap = new HashMap<>();
    private final Map<String, Object> mainBMap = new HashMap<>();
    private final Map<String, Object> noMainBMap = new HashMap<>();
    private final Map<String, Object> mainCMap = new HashMap<>();
    private final Map<String, Object> noMainCMap = new HashMap<>();

    public Map<String, Object> getMainAMap() {
        return mainAMap;
    }

    public Map<String, Object> getNoMainAMap() {
        return noMainAMap;
    }

    public Map<String, Object> getMainBMap() {
        return mainBMap;
    }

    public Map<String, Object> getNoMainBMap() {
        return noMainBMap;
    }

    public Map<String, Object> getMainCMap() {
        return mainCMap;
    }

    public Map<String, Object> getNoMainCMap() {
        return noMainCMap;
    }
}
