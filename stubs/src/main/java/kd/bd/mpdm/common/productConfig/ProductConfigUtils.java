/*
 * Stand-in for a helper of another module (bd-mpdm): the field list that loads a product
 * configuration entity whole.
 */
package kd.bd.mpdm.common.productConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

public class ProductConfigUtils {
    /**
     * The entity's header fields and, as "entry.field", the fields of the named entries; other
     * entries are left out.
     */
    public static String getAllProperties(String entity, String[] entryKeys) {
        List<String> fields = new ArrayList<>();
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entity).getProperties()) {
            if (!(property instanceof EntryProp)) {
                fields.add(property.getName());
            } else if (Arrays.asList(entryKeys).contains(property.getName())) {
                for (IDataEntityProperty field : ((EntryProp) property).getItemType().getProperties()) {
                    fields.add(property.getName() + "." + field.getName());
                }
            }
        }
        return String.join(",", fields);
    }
}
