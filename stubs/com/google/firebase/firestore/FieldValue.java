/*
 * Stand-in for firebase-firestore's FieldValue (see FirebaseFirestore): serverTimestamp() marks a
 * field that the write fills with its own time.
 */
package com.google.firebase.firestore;

public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
