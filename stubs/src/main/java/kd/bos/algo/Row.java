/*
 * Stand-in for the host platform: one row of a DataSet, read by field name.
 */
package kd.bos.algo;

public interface Row {
    Object get(String field);

    String getString(String field);

    Long getLong(String field);

    Integer getInteger(String field);

    Boolean getBoolean(String field);
}
