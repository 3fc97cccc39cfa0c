/*
 * Uploads a status image to Firebase Storage at
 * prod/Users/{userId}/StatusImages/StatusImage_{statusId}.jpg and reports the result through
 * FirebaseUploadInterface. After the upload succeeds, the task is chained to fetch the download
 * URL, which getPublicUrl rewrites before uploadSuccess receives it. deleteStatusImage rebuilds
 * the same path from the user and status ids to remove the file.
 */
package com.mivadex.whatsapp.status.firebase;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class FirebaseUploadUtil {

    public static final String USERS_DIRECTORY = "Users";
    public static final String STATUS_IMAGES_DIRECTORY = "StatusImages";
    /**
     * Start of the download URL that getPublicUrl expects; only URLs containing it are rewritten.
     */
    private static final String LINK_PREFIX = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/";

    public interface FirebaseUploadInterface{
        void uploadSuccess(String imageUrl, String statusId, int fileCode, String storageReference, String referenceName);
        void uploadError(String exceptionMessage, int fileCode);
    }

    /**
     * The returned UploadTask lets the caller follow or cancel the upload. The result itself
     * arrives through the interface, which must not be null because it is called without a check.
     */
    public static UploadTask uploadStatusImage(String userId, Uri imageUri, final int fileCode, final String statusId,
                                               final FirebaseUploadInterface firebaseUploadInterface){

        // Create a storage reference from our app
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        // Create a reference to the location we want to add
        final StorageReference ref = storageRef.child("prod")
                .child(USERS_DIRECTORY).child(userId)
                .child(STATUS_IMAGES_DIRECTORY)
                .child(getFileName(statusId));

        // Path and name are captured before the upload so they can be passed to uploadSuccess
        // along with the URL.
        final String storageReference = ref.getPath();
        final String referenceName = ref.getName();

        // Now upload the file
        UploadTask uploadTask = ref.putFile(imageUri);

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (task.isSuccessful()) {
                    // Continue with the task to get image url
                    return ref.getDownloadUrl();
                } else {
                    // Rethrowing fails the chained task with the upload's own exception, so
                    // onComplete reports that message rather than a download-URL error.
                    throw task.getException();
                }
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // Got the download url
                    String url = getPublicUrl(downloadUri.toString());
                    firebaseUploadInterface.uploadSuccess(url, statusId, fileCode, storageReference, referenceName);
                } else {
                    // Handle failures
                    if(task.getException() != null){
                        firebaseUploadInterface.uploadError(task.getException().getMessage(), fileCode);
                    }else {
                        firebaseUploadInterface.uploadError("Unable to upload image. Please try again later.", fileCode);
                    }
                }
            }
        });

        return uploadTask;
    }

    /**
     * Takes the part of the URL from the last "prod" onward, encodes each "/" as "%2F" and appends
     * it to LINK_PREFIX. Example: LINK_PREFIX + "prod/Users/u1/StatusImages/StatusImage_x.jpg"
     * becomes LINK_PREFIX + "prod%2FUsers%2Fu1%2FStatusImages%2FStatusImage_x.jpg". A URL without
     * "prod" or without LINK_PREFIX comes back unchanged, and so does any input that throws, such
     * as null.
     */
    public static String getPublicUrl(String originalUrl){
        try {
            if(originalUrl.contains("prod")){
                if(originalUrl.contains(LINK_PREFIX)){
                    // lastIndexOf picks the final occurrence, so a "prod" inside a later path
                    // segment would become the starting point.
                    int prodIndex = originalUrl.lastIndexOf("prod");
                    String dynamicUrl = originalUrl.substring(prodIndex);
                    dynamicUrl = dynamicUrl.replaceAll("/", "%2F");
                    originalUrl = LINK_PREFIX + dynamicUrl;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return originalUrl;
    }

    /**
     * Example: status id "abc" gives "StatusImage_abc.jpg"; upload and delete both use this, so
     * they name the same file.
     */
    private static String getFileName(String uuid){
        return "StatusImage_" + uuid + ".jpg";
    }

    public static void deleteStatusImage(String userId, String statusId, String storageReference){

        // storageReference only decides whether to delete: null or empty skips it, and the path
        // comes from userId and statusId. Delete failures are not reported.
        if(storageReference != null && !storageReference.isEmpty()){
            // Create a storage reference from our app
            FirebaseStorage storage = FirebaseStorage.getInstance();
            StorageReference storageRef = storage.getReference();

            // Reference to the image to delete
            storageRef.child("prod")
                    .child(USERS_DIRECTORY).child(userId)
                    .child(STATUS_IMAGES_DIRECTORY)
                    .child(getFileName(statusId))
                    .delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });
        }
    }

}
