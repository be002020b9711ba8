/*
 * Stand-in for the host platform's mutex registry: the user of the request holds a record's lock
 * for an operation (keys "entityKey", "operationKey", "groupId", "dataObjId") until the user
 * releases it. Releasing a lock another user holds fails, and then nothing is released.
 */
package kd.bos.mutex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;

public class DataMutex implements AutoCloseable {
    private static final Map<String, Long> HOLDERS = new HashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    /**
     * Takes the lock for the current user; false when another user holds it.
     */
    public boolean require(Map<String, Object> request) {
        synchronized (HOLDERS) {
            Long holder = HOLDERS.putIfAbsent(key(request), RequestContext.get().getUserId());
            return holder == null || holder == RequestContext.get().getUserId();
        }
    }

    /**
     * Releases the locks, giving per record id whether it was held.
     */
    public Map<String, Boolean> batchRelease(List<Map<String, Object>> requests) {
        synchronized (HOLDERS) {
            long userId = RequestContext.get().getUserId();
            for (Map<String, Object> request : requests) {
                Long holder = HOLDERS.get(key(request));
                if (holder != null && holder != userId) {
                    throw new IllegalStateException("The lock of " + key(request) + " is held by user " + holder);
                }
            }
            Map<String, Boolean> released = new HashMap<>();
            for (Map<String, Object> request : requests) {
                released.put(String.valueOf(request.get("dataObjId")), HOLDERS.remove(key(request)) != null);
            }
            return released;
        }
    }

    @Override
    public void close() {
    }

    private static String key(Map<String, Object> request) {
        return request.get("entityKey") + "/" + request.get("operationKey") + "/" + request.get("groupId") + "/"
                + request.get("dataObjId");
    }
}
