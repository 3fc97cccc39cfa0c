package com.mivadex.whatsapp.status.firebase;

import android.os.Environment;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a Storage object to a temp file, then copies it to Downloads/StatusSaver/ under
 * referenceName.
 */
public class FirebaseDownloadUtil {

    public static void downloadFile(final String storageReference,
                                    final String referenceName,
                                    final FirebaseDownloadInterface firebaseDownloadInterface){

        // Create a storage reference from our app
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // storageReference is read as a path from the bucket root, such as the value
        // FirebaseUploadUtil gets from ref.getPath().
        final StorageReference storageRef = storage.getReference(storageReference);

        // Download the file to local path and then copy it to appropriate path
        try {

            // Create a temp path and copy file to local file
            final File localFile = File.createTempFile("images", "tmp");
            // The temp file is named from the prefix "images" and suffix "tmp", with no dot added.
            // It is deleted on a rejected name, after a copy and after a failed download.
            storageRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                    // Create the directory structure, if it doesn't exists
                    File downloadsDirectory = new File(Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/StatusSaver/");
                    downloadsDirectory.mkdirs();

                    File destinationFile = new File(Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/StatusSaver/",
                            referenceName);

                    boolean insideDirectory;
                    try {
                        // referenceName comes from stored post data. A name such as "../x.jpg"
                        // resolves outside StatusSaver and is rejected here, before anything is
                        // copied.
                        insideDirectory = isInsideDirectory(downloadsDirectory, destinationFile);
                    } catch (IOException e) {
                        // If the canonical path cannot be resolved, the name is treated as outside
                        // the directory and rejected.
                        insideDirectory = false;
                    }

                    if (!insideDirectory) {
                        localFile.delete();
                        if(firebaseDownloadInterface != null)
                            firebaseDownloadInterface.onDownloadError("Invalid file name", storageReference);
                        return;
                    }

                    try {
                        // Copy the file from it's temp location to downloads folder
                        copy(localFile, destinationFile);

                        // Delete the file from temp cache directory
                        localFile.delete();

                    } catch (IOException e) {
                        // When the copy fails, the temp file is deleted and the failure is
                        // reported instead of a success.
                        e.printStackTrace();
                        localFile.delete();
                        if(firebaseDownloadInterface != null)
                            firebaseDownloadInterface.onDownloadError(e.getMessage(), storageReference);
                        return;
                    }

                    if(firebaseDownloadInterface != null)
                        firebaseDownloadInterface.onDownloadSuccess(destinationFile.getPath(), storageReference);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    localFile.delete();
                    if(firebaseDownloadInterface != null)
                        firebaseDownloadInterface.onDownloadError(exception.getMessage(), storageReference);
                }
            });

        }catch (Exception ex){
            // This catch covers a failure to create the temp file, which is reported as an error.
            ex.printStackTrace();
            if(firebaseDownloadInterface != null)
                firebaseDownloadInterface.onDownloadError(ex.getMessage(), storageReference);
        }
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // The trailing separator stops a sibling such as "StatusSaverX/a.jpg" from matching the
        // prefix of "StatusSaver".
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Overwrites dst if it already exists and copies in 1024-byte chunks. Both streams are closed
     * even when the copy fails.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)){
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    public interface FirebaseDownloadInterface{
        void onDownloadSuccess(String imagePathToBeReturned, String storageReference);
        void onDownloadError(String exceptionMessage, String storageReference);
    }

}
