/*
 * Stand-in for firebase-storage's StorageReference (see FirebaseStorage): a path in the bucket
 * folder. Reading or deleting an object that is not there fails.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(bucket, path.isEmpty() ? child : path + "/" + child);
    }

    /** The path from the bucket root, such as "prod/Users/u1/a.jpg". */
    public String getPath() {
        return path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public UploadTask putFile(Uri uri) {
        try {
            // Only a file path is read from the URI, while Firebase also accepts content URIs.
            copy(new File(uri.getPath()), object());
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /** A file URI of the stored object. */
    public Task<Uri> getDownloadUrl() {
        if (!object().isFile()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(Uri.fromFile(object()));
    }

    public FileDownloadTask getFile(File destinationFile) {
        try {
            if (!object().isFile()) {
                throw notFound();
            }
            copy(object(), destinationFile);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(e));
        }
    }

    public Task<Void> delete() {
        if (!object().delete()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(null);
    }

    private File object() {
        return new File(bucket, path);
    }

    /**
     * Firebase reports a missing object with a StorageException, not a FileNotFoundException.
     */
    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    private static void copy(File source, File destination) throws IOException {
        destination.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
