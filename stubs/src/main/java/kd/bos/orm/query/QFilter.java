/*
 * Stand-in for the host platform: a condition on a property path, with the conditions and-ed to
 * it. Operators: =, !=, >, >=, <=, in (a collection or an array) and like ("%" for any text).
 * Numbers compare by value whatever their type, a reference by its key, a text with a number by
 * text; nothing holds against a missing value, != included.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.MemoryStore;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Whether the values that values gives for the property paths meet this filter; a list of
     * values meets it when one of them does.
     */
    public boolean test(Function<String, Object> values) {
        if (!matches(values.apply(property))) {
            return false;
        }
        for (QFilter other : ands) {
            if (!other.test(values)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the property paths of this filter and of those and-ed to it.
     */
    public void paths(Collection<String> paths) {
        paths.add(property);
        for (QFilter other : ands) {
            other.paths(paths);
        }
    }

    private boolean matches(Object actual) {
        if (actual instanceof List) {
            for (Object one : (List<?>) actual) {
                if (matches(one)) {
                    return true;
                }
            }
            return false;
        }
        if (actual == null || value == null) {
            return false;
        }
        switch (cp.trim().toLowerCase()) {
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            case "in":
                for (Object one : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                    if (one != null && same(actual, one)) {
                        return true;
                    }
                }
                return false;
            case "like":
                return Pattern.matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q"), actual.toString());
            case ">":
                return MemoryStore.compare(actual, value) > 0;
            case ">=":
                return MemoryStore.compare(actual, value) >= 0;
            case "<=":
                return MemoryStore.compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp);
        }
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number || a instanceof Date && b instanceof Date) {
            return MemoryStore.compare(a, b) == 0;
        }
        return a.equals(b) || (a instanceof String || b instanceof String) && a.toString().equals(b.toString());
    }
}
