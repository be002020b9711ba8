/*
 * Flags duplicate route rows for three process types, A, B and C. Each type is checked separately
 * for main routes and for replace routes. A row is compared against routes already stored in
 * pdm_route and against rows recorded earlier in the same batch. getRouteByDatabase loads the
 * stored routes into an ExistRouteEntity that maps a key string to route ids. For each row,
 * validateRouteHead builds the same key, checks it, and writes "ismain" and "type" into the
 * caller's param map; addRepeatMainSet then reads that map and records the key in the static sets.
 * Those sets are kept per thread and shared by every batch checked on it, so clearData has to run
 * before a new batch.
 */
package kd.mmc.pdm.common.util.ecoroute;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EcoPdmRouteUtils {
	// Route keys already registered in the current batch, by process type and main/replace route;
	// each thread checks its own batch, so each thread has its own sets
	private static ThreadLocal<Set<String>> aMainSet = ThreadLocal.withInitial(HashSet::new);
	private static ThreadLocal<Set<String>> bMainSet = ThreadLocal.withInitial(HashSet::new);
	private static ThreadLocal<Set<String>> cMainSet = ThreadLocal.withInitial(HashSet::new);
	private static ThreadLocal<Set<String>> aReplaceSet = ThreadLocal.withInitial(HashSet::new);
	private static ThreadLocal<Set<String>> bReplaceSet = ThreadLocal.withInitial(HashSet::new);
	private static ThreadLocal<Set<String>> cReplaceSet = ThreadLocal.withInitial(HashSet::new);

	/**
	 * Empties every batch set; keys left over from an earlier batch would otherwise produce false
	 * "already exists in this batch" errors.
	 */
	public static void clearData() {
		EcoPdmRouteUtils.aMainSet.get().clear();
		EcoPdmRouteUtils.bMainSet.get().clear();
		EcoPdmRouteUtils.cMainSet.get().clear();
		EcoPdmRouteUtils.aReplaceSet.get().clear();
		EcoPdmRouteUtils.bReplaceSet.get().clear();
		EcoPdmRouteUtils.cReplaceSet.get().clear();
	}

	/**
	 * Collects one id set per process type; any type other than A or B is treated as C, and a
	 * missing material, material group or group adds id 0. Only rows with a createorg add to
	 * orgSet, and when none do, no query runs and an empty entity is returned.
	 */
	public static ExistRouteEntity getRouteByDatabase(Map<Long, DynamicObject> ecoRouteMap) {
		Set<Object> orgSet = new HashSet<Object>(ecoRouteMap.size());
		final Set<Long> materialIdSet = new HashSet<>(16);
		final Set<Long> materialGroupIdSet = new HashSet<>(16);
		final Set<Long> groupIdSet = new HashSet<>(16);
		for (final Map.Entry<Long, DynamicObject> ecoRoute : ecoRouteMap.entrySet()) {
			final DynamicObject route = ecoRoute.getValue();
			final String processtype = route.getString("processtype");
			if ("A".equals(processtype)) {
				final DynamicObject material = route.getDynamicObject("material");
				materialIdSet.add(material == null ? 0L : material.getLong("id"));
			} else if ("B".equals(processtype)) {
				final DynamicObject materialGroup = route.getDynamicObject("materialgroup");
				materialGroupIdSet.add(materialGroup == null ? 0L : materialGroup.getLong("id"));
			} else {
				final DynamicObject group = route.getDynamicObject("group");
				groupIdSet.add(group == null ? 0L : group.getLong("id"));
			}
			if (!isNull(route.getDynamicObject("createorg"))) {
				orgSet.add(route.getDynamicObject("createorg").getPkValue());
			}
		}
		final ExistRouteEntity entity = new ExistRouteEntity();
		if (!orgSet.isEmpty()) {
			// Runs up to three queries, one per process type, each limited to the batch's orgs and
			// to status B or C; a pass is skipped when its id set is empty.
			for (int i = 0; i < 3; i++) {
				QFilter qfilter = new QFilter("createorg", "in", orgSet);
				qfilter.and(new QFilter("status", "in", new String[] { "B", "C" }));
				// Only the last filter is ever narrowed by type, so each query returns rows of a
				// single process type.
				if (i == 0) {
					if (materialIdSet.isEmpty()) {
						continue;
					}
					qfilter = qfilter.and(new QFilter("processtype", "=", "A"));
					qfilter = qfilter.and(new QFilter("material", "in", materialIdSet));
				} else if (i == 1) {
					if (materialGroupIdSet.isEmpty()) {
						continue;
					}
					qfilter = qfilter.and(new QFilter("processtype", "=", "B"));
					qfilter = qfilter.and(new QFilter("materialgroup", "in", materialGroupIdSet));
				} else {
					if (groupIdSet.isEmpty()) {
						continue;
					}
					qfilter = qfilter.and(new QFilter("processtype", "=", "C"));
					qfilter = qfilter.and(new QFilter("group", "in", groupIdSet));
				}
				try (final DataSet queryDataSet = QueryServiceHelper.queryDataSet(
						"kd.mmc.pdm.common.util.ecoroute.EcoPdmRouteUtils", "pdm_route",
						"id,createorg.id createorg,ismainprocess ismainprocess,routeversion.name version,processtype processtype,material material,auxproperty auxproperty,materialgroup materialgroup,group group,routereplaceid routereplace,wbs wbs",
						new QFilter[] { qfilter }, null)) {
					// Each row's key must match the one validateRouteHead builds: org id, then version
					// name or "0", then wbs or "0", then for replace routes the replace id, then the
					// type's own fields. For example, org 100, version "V1", no wbs, material 5 and
					// aux property 7 give the main A key "100V1057".
					final StringBuilder keyBuilder = new StringBuilder();
					for (final Row row : queryDataSet) {
						keyBuilder.setLength(0);
						final String processtype = row.getString("processtype");
						final boolean isMainprocess = row.getBoolean("ismainprocess");
						final Long id = row.getLong("id");
						keyBuilder.append(row.getLong("createorg"));
						keyBuilder.append((row.getString("version") == null) ? "0" : row.getString("version"));
						keyBuilder.append((row.getLong("wbs") == null) ? "0" : row.getLong("wbs"));
						if ("A".equals(processtype)) {
							if (isMainprocess) {
								keyBuilder.append(row.getLong("material"));
								keyBuilder.append(row.getLong("auxproperty"));
								// The map value is the set of stored route ids sharing the key;
								// getOrDefault returns the existing set for later rows, so put only
								// adds a new entry the first time a key appears.
								final HashSet<Long> routeIdSet = (HashSet<Long>) entity.getMainAMap()
										.getOrDefault(keyBuilder.toString(), new HashSet<Long>(2));
								routeIdSet.add(id);
								entity.getMainAMap().put(keyBuilder.toString(), routeIdSet);
							} else {
								// For replace routes the replace id goes before the material, matching
								// the order used in validateRouteHead.
								keyBuilder.append(row.getLong("routereplace"));
								keyBuilder.append(row.getLong("material"));
								keyBuilder.append(row.getLong("auxproperty"));
								final HashSet<Long> routeIdSet = (HashSet<Long>) entity.getNoMainAMap()
										.getOrDefault(keyBuilder.toString(), new HashSet<Long>(2));
								routeIdSet.add(id);
								entity.getNoMainAMap().put(keyBuilder.toString(), routeIdSet);
							}
						} else if ("B".equals(processtype)) {
							if (isMainprocess) {
								keyBuilder.append(row.getLong("materialgroup"));
								final HashSet<Long> routeIdSet = (HashSet<Long>) entity.getMainBMap()
										.getOrDefault(keyBuilder.toString(), new HashSet<Long>(2));
								routeIdSet.add(id);
								entity.getMainBMap().put(keyBuilder.toString(), routeIdSet);
							} else {
								keyBuilder.append(row.getLong("routereplace"));
								keyBuilder.append(row.getLong("materialgroup"));
								final HashSet<Long> routeIdSet = (HashSet<Long>) entity.getNoMainBMap()
										.getOrDefault(keyBuilder.toString(), new HashSet<Long>(2));
								routeIdSet.add(id);
								entity.getNoMainBMap().put(keyBuilder.toString(), routeIdSet);
							}
						} else if (isMainprocess) {
							keyBuilder.append(row.getLong("group"));
							final HashSet<Long> routeIdSet = (HashSet<Long>) entity.getMainCMap()
									.getOrDefault(keyBuilder.toString(), new HashSet<Long>(2));
							routeIdSet.add(id);
							entity.getMainCMap().put(keyBuilder.toString(), routeIdSet);
						} else {
							keyBuilder.append(row.getLong("routereplace"));
							keyBuilder.append(row.getLong("group"));
							final HashSet<Long> routeIdSet = (HashSet<Long>) entity.getNoMainCMap()
									.getOrDefault(keyBuilder.toString(), new HashSet<Long>(2));
							routeIdSet.add(id);
							entity.getNoMainCMap().put(keyBuilder.toString(), routeIdSet);
						}
					}
				}
			}
		}
		return entity;
	}

	/**
	 * A blank or whitespace-only string counts as null; any other non-null object does not.
	 */
	private static boolean isNull(final Object obj) {
		if (obj instanceof String) {
			return obj.toString().trim().length() == 0;
		}
		return obj == null;
	}

	/**
	 * Returns an empty string when the row passes and a localized message otherwise; at most one
	 * message is produced per call. As a side effect it fills param with "ismain" ("1" or "0") and
	 * "type" (A, B or C), which addRepeatMainSet later reads.
	 */
	public static String validateRouteHead(final ExistRouteEntity existRoute, final DynamicObject ecoRoute,
			final Map<String, String> param) {
		final StringBuilder errorInfo = new StringBuilder();
		final String createOrgPk = (ecoRoute.getDynamicObject("createorg") == null) ? "0"
				: ecoRoute.getDynamicObject("createorg").getPkValue().toString();
		final String routeVersionPk = (ecoRoute.getDynamicObject("routeversion") == null) ? "0"
				: ecoRoute.getDynamicObject("routeversion").getString("name");
		final StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(createOrgPk);
		keyBuilder.append(routeVersionPk);
		// A missing wbs becomes "0", the same placeholder getRouteByDatabase uses, so rows without
		// wbs match stored routes without wbs.
		final String wbsPk = (ecoRoute.getDynamicObject("wbs") != null)
				? String.valueOf(ecoRoute.getDynamicObject("wbs").getPkValue())
				: "0";
		keyBuilder.append(wbsPk);
		// The row's own route id, passed to the duplicate check so that a stored route matching
		// only itself, as when an existing route is changed, is not reported.
		final long routePkV = ecoRoute.getLong("routeid");
		final String materialPk = (ecoRoute.getDynamicObject("material") == null
				|| ecoRoute.getDynamicObject("material").getPkValue() == null) ? "0"
				: ecoRoute.getDynamicObject("material").getPkValue().toString();
		final String auxpropertyPk = (ecoRoute.getDynamicObject("auxproperty") == null) ? "0"
				: ecoRoute.getDynamicObject("auxproperty").getPkValue().toString();
		final String routeGroupPk = (ecoRoute.getDynamicObject("group") == null) ? "0"
				: ecoRoute.getDynamicObject("group").getPkValue().toString();
		final String groupPk = (ecoRoute.getDynamicObject("materialgroup") == null) ? "0"
				: ecoRoute.getDynamicObject("materialgroup").getPkValue().toString();
		// Main routes are checked against the database first and against the batch set second;
		// only the first failing check adds a message.
		if (ecoRoute.getBoolean("ismainprocess")) {
			param.put("ismain", "1");
			if ("A".equals(ecoRoute.getString("processtype"))) {
				param.put("type", "A");
				keyBuilder.append(materialPk).append(auxpropertyPk);
				if (validateUnique(existRoute.getMainAMap(), keyBuilder.toString(), routePkV)) {
					errorInfo.append(String.format(
							ResManager.loadKDString("当前版本已存在相同物料、辅助属性和WBS号的主工艺路线。",
									"EcoPdmRouteUtils_0", "bd-mpdm-opplugin", new Object[0])));
				} else if (EcoPdmRouteUtils.aMainSet.get().contains(keyBuilder.toString())) {
					errorInfo.append(ResManager.loadKDString("工艺类型“物料”本次已存在相同物料，且具有相同辅助属性和WBS号的主工艺路线。",
							"EcoPdmRouteUtils_1", "bd-mpdm-opplugin", new Object[0]));
				}
			} else if ("B".equals(ecoRoute.getString("processtype"))) {
				param.put("type", "B");
				keyBuilder.append(groupPk);
				if (validateUnique(existRoute.getMainBMap(), keyBuilder.toString(), routePkV)) {
					errorInfo.append(String.format(
							ResManager.loadKDString("当前版本已存在相同WBS号和物料控制组的主工艺路线。",
									"EcoPdmRouteUtils_2", "bd-mpdm-opplugin", new Object[0])));
				} else if (EcoPdmRouteUtils.bMainSet.get().contains(keyBuilder.toString())) {
					errorInfo.append(ResManager.loadKDString("工艺类型“物料组”本次已存在相同WBS号和物料控制组的主工艺路线。",
							"EcoPdmRouteUtils_3", "bd-mpdm-opplugin", new Object[0]));
				}
			} else {
				param.put("type", "C");
				keyBuilder.append(routeGroupPk);
				if (validateUnique(existRoute.getMainCMap(), keyBuilder.toString(), routePkV)) {
					errorInfo.append(String.format(
							ResManager.loadKDString("当前版本、WBS号和工艺路线分组下已存在主工艺路线。",
									"EcoPdmRouteUtils_4", "bd-mpdm-opplugin", new Object[0])));
				} else if (EcoPdmRouteUtils.cMainSet.get().contains(keyBuilder.toString())) {
					errorInfo.append(ResManager.loadKDString("工艺类型“物料组”本次已存在相同WBS号和物料控制组的主工艺路线。",
							"EcoPdmRouteUtils_5", "bd-mpdm-opplugin", new Object[0]));
				}
			}
		} else {
			param.put("ismain", "0");
			// A null or zero replace id is rejected right away, and the method returns before
			// "type" is written to param.
			final Long routeReplaceId = ecoRoute.getLong("routereplaceid");
			final String replacePk = (routeReplaceId == null) ? "0" : String.valueOf(routeReplaceId);
			if (routeReplaceId == null || routeReplaceId.equals(0L)) {
				errorInfo.append(ResManager.loadKDString("非主工艺路线,替代号不能为空。", "EcoPdmRouteUtils_6",
						"bd-mpdm-opplugin", new Object[0]));
				return errorInfo.toString();
			}
			if ("A".equals(ecoRoute.getString("processtype"))) {
				param.put("type", "A");
				// The key is rebuilt from the start so the replace id sits right after wbs,
				// matching the replace-route key layout in getRouteByDatabase.
				keyBuilder.setLength(0);
				keyBuilder.append(createOrgPk).append(routeVersionPk).append(wbsPk).append(replacePk).append(materialPk)
						.append(auxpropertyPk);
				// Replace routes check the batch set before the database, the opposite order to
				// main routes.
				if (EcoPdmRouteUtils.aReplaceSet.get().contains(keyBuilder.toString())) {
					errorInfo.append(ResManager.loadKDString("工艺类型“物料”本次已存在相同物料、辅助属性和WBS号的替代工艺路线。",
							"EcoPdmRouteUtils_7", "bd-mpdm-opplugin", new Object[0]));
				} else if (validateUnique(existRoute.getNoMainAMap(), keyBuilder.toString(), routePkV)) {
					errorInfo.append(ResManager.loadKDString("当前版本已存在相同物料、辅助属性和WBS号且替代号相同的工艺路线。",
							"EcoPdmRouteUtils_8", "bd-mpdm-opplugin", new Object[0]));
				}
			} else if ("B".equals(ecoRoute.getString("processtype"))) {
				param.put("type", "B");
				keyBuilder.setLength(0);
				keyBuilder.append(createOrgPk).append(routeVersionPk).append(wbsPk).append(replacePk).append(groupPk);
				if (EcoPdmRouteUtils.bReplaceSet.get().contains(keyBuilder.toString())) {
					errorInfo.append(ResManager.loadKDString("工艺类型“物料组”本次已存在相同WBS号和物料控制组的替代工艺路线。",
							"EcoPdmRouteUtils_9", "bd-mpdm-opplugin", new Object[0]));
				} else if (validateUnique(existRoute.getNoMainBMap(), keyBuilder.toString(), routePkV)) {
					errorInfo.append(ResManager.loadKDString("当前版本已存在相同WBS号、物料控制组、相同替代号的工艺路线。",
							"EcoPdmRouteUtils_10", "bd-mpdm-opplugin", new Object[0]));
				}
			} else {
				param.put("type", "C");
				keyBuilder.setLength(0);
				keyBuilder.append(createOrgPk).append(routeVersionPk).append(wbsPk).append(replacePk)
						.append(routeGroupPk);
				if (EcoPdmRouteUtils.cReplaceSet.get().contains(keyBuilder.toString())) {
					errorInfo.append(ResManager.loadKDString("工艺类型“通用”当前WBS号和工艺路线分组下本次已存在替代工艺路线。",
							"EcoPdmRouteUtils_11", "bd-mpdm-opplugin", new Object[0]));
				} else if (validateUnique(existRoute.getNoMainCMap(), keyBuilder.toString(), routePkV)) {
					errorInfo.append(ResManager.loadKDString("当前版本、WBS号、工艺路线分组下已存在相同替代号的工艺路线。",
							"EcoPdmRouteUtils_12", "bd-mpdm-opplugin", new Object[0]));
				}
			}
		}
		return errorInfo.toString();
	}

	/**
	 * Returns true when the key is taken by some other route. No ids, or exactly one id equal to
	 * routePkV, means no conflict. For example, {11} with routePkV 11 gives false, while {11, 12}
	 * or {12} gives true.
	 */
	private static boolean validateUnique(final Map<String, Object> routeMap, final String key, final long routePkV) {
		final HashSet<Long> routeIdSet = ((routeMap.get(key) != null) ? ((HashSet<Long>) routeMap.get(key)) : null);
		boolean repeated = false;
		if (routeIdSet == null || routeIdSet.isEmpty()) {
			return repeated;
		} else if (!(routeIdSet.size() == 1 && routeIdSet.contains(routePkV))) {
			repeated = true;
		}
		return repeated;
	}

	/**
	 * Records the row's key in the batch set chosen by param's "ismain" and "type", so later rows
	 * in the same batch with the same key fail validateRouteHead. The key is built exactly as in
	 * validateRouteHead, and an unknown or missing type is stored as C.
	 */
	public static void addRepeatMainSet(final DynamicObject ecoRoute, final Map<String, String> param) {
		final StringBuilder keyBuilder = new StringBuilder();
		final String wbsPk = (ecoRoute.getDynamicObject("wbs") != null)
				? String.valueOf(ecoRoute.getDynamicObject("wbs").getPkValue())
				: "0";
		final String createOrgPk = (ecoRoute.getDynamicObject("createorg") == null) ? "0"
				: ecoRoute.getDynamicObject("createorg").getPkValue().toString();
		final String routeVersionPk = (ecoRoute.getDynamicObject("routeversion") == null) ? "0"
				: ecoRoute.getDynamicObject("routeversion").getString("name");
		final String materialPk = (ecoRoute.getDynamicObject("material") == null) ? "0"
				: ecoRoute.getDynamicObject("material").getPkValue().toString();
		final String auxPropertyPk = (ecoRoute.getDynamicObject("auxproperty") == null) ? "0"
				: ecoRoute.getDynamicObject("auxproperty").getPkValue().toString();
		final String groupPk = (ecoRoute.getDynamicObject("materialgroup") == null) ? "0"
				: ecoRoute.getDynamicObject("materialgroup").getPkValue().toString();
		final String routeGroupPk = (ecoRoute.getDynamicObject("group") == null) ? "0"
				: ecoRoute.getDynamicObject("group").getPkValue().toString();
		keyBuilder.append(createOrgPk);
		keyBuilder.append(routeVersionPk);
		keyBuilder.append(wbsPk);
		// The branch is chosen from param rather than from the row, so param must hold the values
		// validateRouteHead wrote for this same row.
		if ("1".equals(param.get("ismain"))) {
			if ("A".equals(param.get("type"))) {
				keyBuilder.append(materialPk).append(auxPropertyPk);
				EcoPdmRouteUtils.aMainSet.get().add(keyBuilder.toString());
			} else if ("B".equals(param.get("type"))) {
				keyBuilder.append(groupPk);
				EcoPdmRouteUtils.bMainSet.get().add(keyBuilder.toString());
			} else {
				keyBuilder.append(routeGroupPk);
				EcoPdmRouteUtils.cMainSet.get().add(keyBuilder.toString());
			}
		} else {
			// A missing replace id becomes "0", and the id is appended after wbs, the same
			// position validateRouteHead gives replacePk.
			keyBuilder.append(ecoRoute.get("routereplaceid") == null ? "0" : ecoRoute.getString("routereplaceid"));
			if ("A".equals(param.get("type"))) {
				keyBuilder.append(materialPk).append(auxPropertyPk);
				EcoPdmRouteUtils.aReplaceSet.get().add(keyBuilder.toString());
			} else if ("B".equals(param.get("type"))) {
				keyBuilder.append(groupPk);
				EcoPdmRouteUtils.bReplaceSet.get().add(keyBuilder.toString());
			} else {
				keyBuilder.append(routeGroupPk);
				EcoPdmRouteUtils.cReplaceSet.get().add(keyBuilder.toString());
			}
		}
	}
}
