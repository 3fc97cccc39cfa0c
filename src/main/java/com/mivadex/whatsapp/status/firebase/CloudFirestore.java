/*
 * Records this device's push token and build details in the Firestore "deviceInfo" collection,
 * then keeps a device total in "deviceCount/deviceCount". saveDeviceToken writes one document
 * keyed by the token. Once that write finishes, whether it succeeded or failed, updateTotalCount
 * reads the whole collection and hands its size to setDeviceCount, which stores it in a
 * transaction. All of this goes through the one FirebaseFirestore handle held by the lazily
 * created singleton.
 */
package com.mivadex.whatsapp.status.firebase;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.mivadex.whatsapp.status.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class CloudFirestore {

    public static final String TAG = "CloudFirestore";

    /**
     * Singleton pattern implementation
     */
    private static CloudFirestore cloudFirestore;

    /**
     * Obtain singleton instance
     */
    public static CloudFirestore getInstance(){
        if (cloudFirestore == null)
            cloudFirestore = new CloudFirestore();

        return cloudFirestore;
    }

    private FirebaseFirestore mFirestoreDB;

    /**
     * Private constructor for singleton design
     * Initialize FirebaseFirestore DB instance
     */
    private CloudFirestore(){
        mFirestoreDB = FirebaseFirestore.getInstance();
    }


    /**
     * The token is also the document id, so saving the same token again replaces the earlier
     * document instead of adding one, and the device total does not grow. The try block only
     * catches errors raised while building the request; write failures arrive in the failure
     * listener.
     */
    public void saveDeviceToken(String pToken){
        try {
            Log.e(TAG, "deviceToken received");
            Map<String, Object> deviceInfo = new HashMap<>();
            deviceInfo.put("deviceToken", pToken);
            // serverTimestamp is filled in by the server at write time, so updatedAt does not
            // depend on the device clock.
            deviceInfo.put("updatedAt", FieldValue.serverTimestamp());

            String deviceId = Utility.getUniquePsuedoID();
            Log.e(TAG, "deviceId=" + deviceId);
            deviceInfo.put("deviceId", deviceId);
            deviceInfo.put("buildBoard", Build.BOARD);
            deviceInfo.put("buildManufacturer", Build.MANUFACTURER);
            deviceInfo.put("buildModel", Build.MODEL);
            deviceInfo.put("buildBrand", Build.BRAND);
            deviceInfo.put("buildDevice", Build.DEVICE);
            deviceInfo.put("buildDisplay", Build.DISPLAY);
            deviceInfo.put("buildFingerprint", Build.FINGERPRINT);
            deviceInfo.put("buildHost", Build.HOST);
            deviceInfo.put("buildBootloader", Build.BOOTLOADER);
            deviceInfo.put("buildId", Build.ID);
            deviceInfo.put("buildProduct", Build.PRODUCT);
            deviceInfo.put("buildTags", Build.TAGS);
            deviceInfo.put("buildTime", Build.TIME);
            deviceInfo.put("buildType", Build.TYPE);
            deviceInfo.put("buildUser", Build.USER);

            deviceInfo.put("buildVersionCodename", Build.VERSION.CODENAME);
            deviceInfo.put("buildVersionIncremental", Build.VERSION.INCREMENTAL);
            // BASE_OS, PREVIEW_SDK_INT and SECURITY_PATCH exist only from API 23 (Marshmallow), so
            // older devices skip these three fields.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                deviceInfo.put("buildVersionBaseOS", Build.VERSION.BASE_OS);
                deviceInfo.put("buildVersionPreviewSdkInt", Build.VERSION.PREVIEW_SDK_INT);
                deviceInfo.put("buildVersionSecurityPatch", Build.VERSION.SECURITY_PATCH);
            }

            deviceInfo.put("buildVersionRelease", Build.VERSION.RELEASE);
            deviceInfo.put("buildVersionSdkInt", Build.VERSION.SDK_INT);
            deviceInfo.put("buildSerial", Utility.getBuildSerial());

            // set replaces the whole document with this map, so any field stored by an earlier
            // save but absent here is removed.
            mFirestoreDB.collection("deviceInfo").document(pToken).set(deviceInfo)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.e(TAG, "onSuccess set document");
                            updateTotalCount();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "Error adding document", e);
                            // The count is refreshed after a failed write too, so the stored total
                            // still follows the collection as it currently stands.
                            updateTotalCount();
                        }
                    });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Counts devices by fetching every document in "deviceInfo" and taking the list size; for
     * example, 250 stored tokens give 250. A failed query or a null result leaves the stored count
     * unchanged.
     */
    private void updateTotalCount(){
        try {
            mFirestoreDB.collection("deviceInfo")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if(task.getResult() != null) {
                                    int totalUsers = task.getResult().getDocuments().size();
                                    setDeviceCount(totalUsers);
                                }
                            }
                        }
                    });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void setDeviceCount(int pDeviceCount){
        try {
            // One fixed document holds the total, so each refresh overwrites the previous number.
            final DocumentReference deviceCountRef = mFirestoreDB.collection("deviceCount").document("deviceCount");

            mFirestoreDB.runTransaction(new Transaction.Function<Boolean>() {
                @Override
                public Boolean apply(Transaction transaction) {
                    Map<String, Object> updates = new HashMap<>();
                    updates.put("deviceCount", pDeviceCount);

                    // The transaction reads nothing and only sets the field, so the last refresh
                    // to commit wins; set also drops any other fields in that document.
                    transaction.set(deviceCountRef, updates);

                    return true;
                }
            }).addOnSuccessListener(new OnSuccessListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    Log.d(TAG, "Transaction success: " + result);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w(TAG, "Transaction failure.", e);
                        }
                    });

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
