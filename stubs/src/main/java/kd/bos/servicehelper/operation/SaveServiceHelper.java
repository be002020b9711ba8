/*
 * Stand-in for the host platform: writes records to the in-memory store without the checks of
 * the save operation.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MemoryStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            MemoryStore.save(obj);
        }
        return objs;
    }

    /**
     * Writes only the properties marked changed on each object.
     */
    public static void update(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            MemoryStore.update(obj);
        }
    }
}
