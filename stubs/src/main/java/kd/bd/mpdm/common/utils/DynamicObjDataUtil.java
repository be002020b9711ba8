/*
 * Stand-in for a helper of another module (bd-mpdm): readers of a record's properties that give
 * nothing, rather than fail, for a property its type lacks.
 */
package kd.bd.mpdm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjDataUtil {
    /**
     * The value, null for a null record or a property its type lacks.
     */
    public static Object getDynamicObjectData(DynamicObject obj, String prop) {
        return obj != null && obj.containsProperty(prop) ? obj.get(prop) : null;
    }

    /**
     * TRUE only for a stored TRUE; never null.
     */
    public static Boolean getDynamicObjectBooleanData(DynamicObject obj, String prop) {
        return Boolean.TRUE.equals(getDynamicObjectData(obj, prop));
    }
}
