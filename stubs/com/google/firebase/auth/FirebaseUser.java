/*
 * Stand-in for firebase-auth's FirebaseUser (see FirebaseAuth): the id and name of a signed-in
 * user.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String displayName;

    public FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }
}
