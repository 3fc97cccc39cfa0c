/*
 * Stand-in for firebase-firestore's DocumentSnapshot (see FirebaseFirestore): a copy of one
 * document's fields at the time it was read, or no fields for a missing document.
 */
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> fields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getId() {
        return id;
    }

    public Object get(String field) {
        return fields == null ? null : fields.get(field);
    }

    public Timestamp getTimestamp(String field) {
        return (Timestamp) get(field);
    }

    /**
     * Null for a missing document. Otherwise a new instance whose fields (its own and inherited)
     * are filled by name; numbers take the field's type and names go back to enum constants.
     */
    public <T> T toObject(Class<T> valueType) {
        if (fields == null) {
            return null;
        }
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Class<?> type = valueType; type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && fields.containsKey(field.getName())) {
                        field.setAccessible(true);
                        field.set(object, convert(fields.get(field.getName()), field.getType()));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize object to " + valueType.getName(), e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
        } else if (value instanceof String && type.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) type, (String) value);
        } else if (value instanceof List) {
            return new ArrayList<>((List<?>) value);
        }
        return value;
    }
}
