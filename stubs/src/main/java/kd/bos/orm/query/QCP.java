/*
 * Stand-in for the host platform: the compare operators of QFilter.
 */
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String in = "in";
    public static final String large_than = ">";
    public static final String less_equals = "<=";
    public static final String like = "like";
}
