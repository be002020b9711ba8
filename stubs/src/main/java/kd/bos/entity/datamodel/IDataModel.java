/*
 * Stand-in for the host platform: the data of an open form.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {
    /**
     * A head or entry field of the form, null for a name the form lacks.
     */
    IDataEntityProperty getProperty(String key);

    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void beginInit();

    void endInit();

    DynamicObjectCollection getEntryEntity(String key);

    void deleteEntryData(String key);
}
