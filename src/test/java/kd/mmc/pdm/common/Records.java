/*
 * Test helper: builds records of the schema's entities and saves them into the stand-in host, the
 * way a host-side caller would have stored them before calling the library.
 */
package kd.mmc.pdm.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class Records {
    private static final AtomicInteger NUMBERS = new AtomicInteger();
    private static final Map<String, DynamicObject> DEFAULT_RULES = new HashMap<>();

    private Records() {
    }

    /**
     * A new record of entity with the given field, value pairs, not saved.
     */
    public static DynamicObject create(String entity, Object... fieldValues) {
        return fill(ORM.create().newDynamicObject(entity), fieldValues);
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = create(entity, fieldValues);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /**
     * Adds a row to the entry of owner.
     */
    public static DynamicObject row(DynamicObject owner, String entry, Object... fieldValues) {
        DynamicObjectCollection rows = owner.getDynamicObjectCollection(entry);
        DynamicObject row = fill(new DynamicObject(rows.getDynamicObjectType()), fieldValues);
        rows.add(row);
        return row;
    }

    public static DynamicObject store(DynamicObject record) {
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    public static DynamicObject load(String entity, Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entity);
    }

    /**
     * Sets a PDM parameter, replacing the value it had.
     */
    public static void param(String key, String value) {
        DynamicObject param = BusinessDataServiceHelper.loadSingle("pdm_paramset", null,
                new QFilter[]{new QFilter("paramkey", "=", key)});
        store(fill(param == null ? create("pdm_paramset") : param, "paramkey", key, "paramvalue", value));
    }

    /**
     * The default version rule of type A, B or C (rows V1, V2, V3), saved on first use.
     */
    public static synchronized DynamicObject defaultRule(String type) {
        return DEFAULT_RULES.computeIfAbsent(type, k -> {
            DynamicObject rule = rule("DEF" + type, "V1", "V2", "V3");
            rule.set("multype", type);
            rule.set("A".equals(type) ? "isdefault" : "B".equals(type) ? "isdefaultroute" : "isdefaultprograme", true);
            return store(rule);
        });
    }

    /**
     * A rule with status C and enable 1 whose entry rows have the given version names.
     */
    public static DynamicObject rule(String number, String... versions) {
        DynamicObject rule = create("bd_bomversionrule_new", "number", number, "status", "C", "enable", "1");
        for (String version : versions) {
            row(rule, "entryentity", "version", version);
        }
        return store(rule);
    }

    /**
     * Sets an application parameter of the app "fmm" for the org.
     */
    public static void appParam(DynamicObject org, String key, boolean value) {
        save("bos_appparam", "app", app(), "org", org, "number", key, "value", value);
    }

    /**
     * The business app "fmm", saved on first use.
     */
    public static synchronized DynamicObject app() {
        DynamicObject app = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", null,
                new QFilter[]{new QFilter("number", "=", "fmm")});
        return app == null ? save("bos_devportal_bizapp", "number", "fmm") : app;
    }

    public static Set<Long> ids(DynamicObject... records) {
        Set<Long> ids = new HashSet<>();
        for (DynamicObject record : records) {
            ids.add((Long) record.getPkValue());
        }
        return ids;
    }

    public static String unique(String prefix) {
        return prefix + NUMBERS.incrementAndGet();
    }

    public static DynamicObject material(String number) {
        DynamicObject material = save("bd_material", "number", number);
        material.set("masterid", material);
        return store(material);
    }

    public static Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static DynamicObject fill(DynamicObject obj, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            obj.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return obj;
    }
}
