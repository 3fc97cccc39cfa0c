/*
 * Stand-in for firebase-firestore's DocumentReference (see FirebaseFirestore). Values are stored as
 * Firestore stores them: whole numbers as Long, enums by constant name, serverTimestamp() as the
 * time of the write.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /** Replaces the whole document. */
    public Task<Void> set(Map<String, Object> data) {
        firestore.documents.put(path, encode(data));
        return Tasks.forResult(null);
    }

    /** Fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = firestore.documents.get(path);
        if (fields == null) {
            // Firestore fails with a FirebaseFirestoreException coded NOT_FOUND instead.
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        }
        // Dotted keys stay single top-level fields here, while Firestore's update reads them as
        // nested field paths.
        fields.putAll(encode(data));
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.documents.remove(path);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> fields = firestore.documents.get(path);
        String id = path.substring(path.lastIndexOf('/') + 1);
        return Tasks.forResult(new DocumentSnapshot(id, fields == null ? null : new HashMap<>(fields)));
    }

    private static Map<String, Object> encode(Map<String, Object> data) {
        Map<String, Object> fields = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            fields.put(entry.getKey(), encode(entry.getValue()));
        }
        return fields;
    }

    private static Object encode(Object value) {
        if (value instanceof FieldValue) {
            return Timestamp.now();
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(encode(item));
            }
            return list;
        }
        // Nested maps and Float values pass through unconverted, while Firestore stores such whole
        // numbers as Long and floats as Double.
        return value;
    }
}
