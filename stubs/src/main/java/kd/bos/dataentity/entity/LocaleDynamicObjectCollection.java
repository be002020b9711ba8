/*
 * Stand-in for the host platform: the rows of a multi-language text, one row per locale, each
 * holding its locale id and its texts.
 */
package kd.bos.dataentity.entity;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {
    private final IDataEntityProperty localeIdProperty;

    public LocaleDynamicObjectCollection(DynamicObjectType type, IDataEntityProperty localeIdProperty) {
        super(type);
        this.localeIdProperty = localeIdProperty;
    }

    public IDataEntityProperty getLocaleIdProperty() {
        return localeIdProperty;
    }

    /**
     * The value of property on the row of the context's language, null without such a row.
     */
    public Object getCurrentLocaleValue(IDataEntityProperty property) {
        String localeId = String.valueOf(RequestContext.get().getLang());
        for (DynamicObject row : this) {
            if (localeId.equals(row.getString(localeIdProperty.getName()))) {
                return row.get(property);
            }
        }
        return null;
    }
}
