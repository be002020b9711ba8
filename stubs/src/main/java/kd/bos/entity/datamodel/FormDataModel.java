/*
 * Stand-in for the host platform: the data model of a form over one new record of a form entity
 * of the schema. A value set outside init mode is marked changed.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;

public class FormDataModel implements IDataModel {
    private final DynamicObject data;
    private boolean initializing;

    public FormDataModel(String formId) {
        data = new DynamicObject(EntityMetadataCache.getDataEntityType(formId));
    }

    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return ((MainEntityType) data.getDataEntityType()).getAllFields().get(key);
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp && ((EntryProp) property).getItemType().getProperty(key) != null) {
                return data.getDynamicObjectCollection(property.getName()).get(rowIndex).get(key);
            }
        }
        throw new IllegalArgumentException("No entry field " + key);
    }

    @Override
    public void setValue(String key, Object value) {
        // Setting a value here only stores it and marks it changed; this stub raises no
        // property-change event to form plug-ins, unlike the platform, whose beginInit and endInit
        // exist to hold those events back.
        data.set(key, value);
        if (!initializing) {
            data.getDataEntityState().setDirty((DynamicProperty) getProperty(key), true);
        }
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String key) {
        return data.getDynamicObjectCollection(key);
    }

    @Override
    public void deleteEntryData(String key) {
        data.getDynamicObjectCollection(key).clear();
    }
}
