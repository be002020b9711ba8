/*
 * Small helpers of the change platform: an empty-collection test and a one-line text of an
 * exception.
 */
package kd.mmc.pdm.common.bom.ecoplatform;

import java.util.Collection;

public class PlatformUtils {
    /**
     * Null and empty collections both count as null.
     */
    public static boolean isNullCollection(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The exception's class and message on one line, e.g. "KDBizException: no rule".
     */
    public static String getSimpleExceptionString(Throwable e) {
        String message = e.getMessage();
        return e.getClass().getSimpleName() + (message == null ? "" : ": " + message.replaceAll("\\s*\\n\\s*", " "));
    }
}
