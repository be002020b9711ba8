/*
 * Stand-in for the host platform: the field names of DataSet rows and the class of each field's
 * values.
 */
package kd.bos.algo;

public class RowMeta {
    private final String[] fieldNames;
    private final Class<?>[] fieldTypes;

    public RowMeta(String[] fieldNames, Class<?>[] fieldTypes) {
        this.fieldNames = fieldNames.clone();
        this.fieldTypes = fieldTypes.clone();
    }

    public String[] getFieldNames() {
        return fieldNames.clone();
    }

    Class<?> getFieldType(int index) {
        return fieldTypes[index];
    }
}
