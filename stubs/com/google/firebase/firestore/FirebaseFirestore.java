/*
 * Stand-in for firebase-firestore, which no registry here serves. Documents are kept in memory for
 * the process and shared by every getInstance(); each call does its work at once and answers with
 * a real play-services Task.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /** Document path, such as "deviceInfo/abc", to its fields; sorted, so a collection lists by id. */
    final Map<String, Map<String, Object>> documents = new TreeMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /** The writes are applied only after the function has returned without throwing. */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        Transaction transaction = new Transaction();
        try {
            TResult result = updateFunction.apply(transaction);
            transaction.commit();
            return Tasks.forResult(result);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    List<DocumentSnapshot> documentsIn(String collectionPath) {
        List<DocumentSnapshot> snapshots = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(prefix) && key.indexOf('/', prefix.length()) < 0) {
                snapshots.add(new DocumentSnapshot(key.substring(prefix.length()), new HashMap<>(entry.getValue())));
            }
        }
        return snapshots;
    }
}
