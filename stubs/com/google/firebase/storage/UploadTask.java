/*
 * Stand-in for firebase-storage's UploadTask (see FirebaseStorage): the finished copy of a local
 * file into the bucket.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
    }
}
