package com.mivadex.whatsapp.status.firebase;

/**
 * Holds no state and makes no Firebase calls; getInstance returns one shared instance created on
 * first use.
 */
public class FirebaseAuth {

    public static final String TAG = "FirebaseAuth";

    /**
     * Singleton pattern implementation
     */
    private static FirebaseAuth firebaseAuth;

    /**
     * Obtain singleton instance
     */
    public static FirebaseAuth getInstance(){
        if (firebaseAuth == null)
            firebaseAuth = new FirebaseAuth();

        return firebaseAuth;
    }

    /**
     * Private constructor for singleton design
     */
    private FirebaseAuth(){
    }

}
