/*
 * Stand-in for firebase-storage, which no registry here serves. The bucket is a local folder,
 * <java.io.tmpdir>/firebase-storage, and each object is a file at its path in it.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance =
            new FirebaseStorage(new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }
}
