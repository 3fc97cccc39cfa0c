/*
 * Stand-in for firebase-firestore's Transaction (see FirebaseFirestore): writes are held until the
 * transaction's function has returned, then applied together.
 */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction);
    }

    private final Map<DocumentReference, Map<String, Object>> writes = new LinkedHashMap<>();

    Transaction() {
    }

    public Transaction set(DocumentReference documentRef, Map<String, Object> data) {
        writes.put(documentRef, data);
        return this;
    }

    void commit() {
        for (Map.Entry<DocumentReference, Map<String, Object>> write : writes.entrySet()) {
            write.getKey().set(write.getValue());
        }
    }
}
