/*
 * Stand-in for firebase-firestore's CollectionReference (see FirebaseFirestore): a query over the
 * documents directly under one path.
 */
package com.google.firebase.firestore;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null, Direction.ASCENDING, 0, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path + "/" + documentPath);
    }
}
