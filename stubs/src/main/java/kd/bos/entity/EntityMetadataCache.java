/*
 * Stand-in for the host platform: entity types, read from every "entities.schema" resource on the
 * classpath. In those files an entity name starts at the line's beginning; each field follows on
 * its own line, indented two spaces per level, as "name kind [target entity] [display name]".
 * Kinds are text, int, long, decimal, bool, date, mltext (multi-language text), ref (reference),
 * mref (multi-select reference) and entry, whose fields follow one level deeper. Every record and
 * row has the key "id" (long, unless the entity declares "id text"); rows also have "seq".
 */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.lang.Lang;

public class EntityMetadataCache {
    private static final Map<String, Class<?>> KINDS = new HashMap<>();
    static {
        KINDS.put("text", String.class);
        KINDS.put("int", Integer.class);
        KINDS.put("long", Long.class);
        KINDS.put("decimal", BigDecimal.class);
        KINDS.put("bool", Boolean.class);
        KINDS.put("date", Date.class);
        KINDS.put("mltext", LocaleString.class);
    }

    private static final Map<String, MainEntityType> TYPES = load();

    public static MainEntityType getDataEntityType(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            throw new IllegalArgumentException("No entity " + entity + " in entities.schema");
        }
        return type;
    }

    private static Map<String, MainEntityType> load() {
        Map<String, MainEntityType> types = new HashMap<>();
        try {
            Enumeration<URL> files = EntityMetadataCache.class.getClassLoader().getResources("entities.schema");
            while (files.hasMoreElements()) {
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    read(in, types);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return types;
    }

    private static void read(BufferedReader in, Map<String, MainEntityType> types) throws IOException {
        // open.get(level) is the type that takes the fields indented to that level
        List<DynamicObjectType> open = new ArrayList<>();
        String line;
        while ((line = in.readLine()) != null) {
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            int level = line.indexOf(text) / 2;
            if (level == 0) {
                MainEntityType type = new MainEntityType(text);
                type.getProperties().add(new DynamicProperty("id", Long.class, null));
                types.put(text, type);
                open.clear();
                open.add(type);
                continue;
            }
            DynamicObjectType owner = open.get(level - 1);
            open.subList(level, open.size()).clear();
            String[] words = text.split("\\s+", 3);
            String name = words[0];
            String kind = words[1];
            String rest = words.length > 2 ? words[2] : "";
            if ("ref".equals(kind) || "mref".equals(kind)) {
                String[] target = rest.split("\\s+", 2);
                LocaleString display = displayName(target.length > 1 ? target[1] : "");
                owner.getProperties().add("ref".equals(kind) ? new BasedataProp(name, target[0], display)
                        : new MulBasedataProp(name, target[0], display));
            } else if ("entry".equals(kind)) {
                DynamicObjectType rows = new DynamicObjectType(name);
                rows.getProperties().add(new DynamicProperty("id", Long.class, null));
                rows.getProperties().add(new DynamicProperty("seq", Integer.class, null));
                owner.getProperties().add(new EntryProp(name, rows, displayName(rest)));
                open.add(rows);
            } else {
                Class<?> valueType = KINDS.get(kind);
                if (valueType == null) {
                    throw new IllegalArgumentException("Unknown field kind in entities.schema: " + line);
                }
                // a declared "id" replaces the default long key
                owner.getProperties().remove(owner.getProperties().get(name));
                owner.getProperties().add(new DynamicProperty(name, valueType, displayName(rest)));
            }
        }
    }

    /**
     * The display name given in the schema, as the text of the default language.
     */
    private static LocaleString displayName(String text) {
        LocaleString name = new LocaleString();
        if (!text.isEmpty()) {
            name.setItem(Lang.zh_CN.toString(), text);
        }
        return name;
    }
}
