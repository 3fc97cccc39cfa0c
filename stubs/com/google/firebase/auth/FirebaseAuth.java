/*
 * Stand-in for firebase-auth, a sign-in service that is not rebuilt here. Nobody is signed in
 * until setCurrentUser is called, by a test or a caller; it signs nobody in by itself.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** The stand-in's own call: null signs the user out. */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
