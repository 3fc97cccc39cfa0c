/*
 * Reads and writes status posts and user profiles in Firestore, all beneath the "prod" document of
 * the ENVIRONMENT collection. Each post is kept twice: once in PUBLIC_POSTS, keyed by status id,
 * and once under PRIVATE_POSTS/{userId}/POSTS, keyed by the same id. Creating, deleting and liking
 * each touch both copies with independent writes. The two listing methods page through one of
 * these collections newest first and turn documents into Post objects. Results reach callers only
 * through the GetPostsListener and ActionListener callbacks, once the Firestore tasks complete.
 */
package com.mivadex.whatsapp.status.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.mivadex.whatsapp.status.model.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabaseUtil {

    public static final String TAG = "FirebaseDatabaseUtil";

    /**
     * Singleton pattern implementation
     */
    private static FirebaseDatabaseUtil firebaseDatabaseUtil;

    /**
     * Obtain singleton instance
     */
    public static FirebaseDatabaseUtil getInstance(){
        if (firebaseDatabaseUtil == null)
            firebaseDatabaseUtil = new FirebaseDatabaseUtil();

        return firebaseDatabaseUtil;
    }

    /**
     * Shared Firestore handle for every method except createNewUser, which looks up its own
     * instance.
     */
    private FirebaseFirestore db;

    /**
     * Private constructor for singleton design
     * Initialize FirebaseFirestore DB instance
     */
    private FirebaseDatabaseUtil(){
        db = FirebaseFirestore.getInstance();
    }

    /**
     * These names form the paths ENVIRONMENT/prod/USERS/{uid},
     * ENVIRONMENT/prod/PUBLIC_POSTS/{statusId} and
     * ENVIRONMENT/prod/PRIVATE_POSTS/{userId}/POSTS/{statusId}.
     */
    public static final String USER_COLLECTION_NAME = "USERS";
    public static final String POST_COLLECTION_NAME = "POSTS";
    public static final String ENVIRONMENT = "ENVIRONMENT";
    public static final String PRIVATE_POST_COLLECTION_NAME = "PRIVATE_POSTS";
    public static final String PUBLIC_POST_COLLECTION_NAME = "PUBLIC_POSTS";

    /**
     * Writes the same post map to the private path and to the public path. The two writes run
     * independently, so one copy can exist without the other. Failures are only logged, and the
     * caller receives no result.
     */
    public void createStatusImagePost(String userName,
                                      String userId,
                                      String statusId,
                                      String mediaUrl,
                                      String storageReference,
                                      String referenceName){

        Map<String, Object> postData = new HashMap<>();
        postData.put("userName", userName);
        postData.put("userId", userId);
        postData.put("uuid", statusId);
        // A new post starts with no likes; performPostLike later sets likeCount from the size of
        // likedUserIds.
        postData.put("likeCount", 0);
        postData.put("mediaUrl", mediaUrl);
        postData.put("mediaType", MediaType.IMAGE);
        postData.put("storageReference", storageReference);
        postData.put("referenceName", referenceName);
        // Timestamp.now() reads the device clock, and both listing methods order by this field, so
        // a device with a wrong clock places its posts out of order.
        postData.put("createdAt", Timestamp.now());

        // Store in private bucket
        db.collection(ENVIRONMENT).document("prod")
                .collection(PRIVATE_POST_COLLECTION_NAME)
                .document(userId).collection(POST_COLLECTION_NAME)
                .document(statusId)
                .set(postData)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {}
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });

        // Store in public bucket
        db.collection(ENVIRONMENT).document("prod")
                .collection(PUBLIC_POST_COLLECTION_NAME)
                .document(statusId)
                .set(postData)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {}
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });
    }

    /**
     * Removes both copies of a post with two independent deletes. Both listeners are empty, so the
     * caller learns nothing of success or failure.
     */
    public void deleteStatusImagePost(final String userId,
                                      final String statusId){

        // Delete from public bucket
        db.collection(ENVIRONMENT).document("prod")
                .collection(PUBLIC_POST_COLLECTION_NAME)
                .document(statusId)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });

        // Delete from private bucket
        db.collection(ENVIRONMENT).document("prod")
                .collection(PRIVATE_POST_COLLECTION_NAME)
                .document(userId).collection(POST_COLLECTION_NAME)
                .document(statusId)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Creates or refreshes the profile at USERS/{uid}. It first reads the document. If the
     * document exists, the profile is rewritten with a new updatedAt and the stored createdAt
     * carried over; otherwise it is written with createdAt set to now and no updatedAt. The read
     * and the write are separate steps, not one transaction.
     */
    public void createNewUser(final String name,
                              final String email,
                              final String uid,
                              final String phoneNo){
        // This local db hides the db field for the rest of the method.
        final FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection(ENVIRONMENT)
                .document("prod")
                .collection(USER_COLLECTION_NAME)
                .document(uid);

        // Check if document exists
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    // The result is a snapshot even when no document is stored, so exists(), not a
                    // null check, decides which branch runs.
                    if (document.exists()) {
                        Log.d(TAG, "Document exists!");

                        // Document exists, just need to update name,
                        // email, phone and updatedAt time fields
                        Map<String, Object> newUserObject = new HashMap<>();
                        newUserObject.put("name", name);
                        newUserObject.put("email", email);
                        newUserObject.put("userId", uid);
                        newUserObject.put("phone", phoneNo);
                        newUserObject.put("updatedAt", Timestamp.now());
                        // set replaces the whole document, so createdAt has to be copied from the
                        // old snapshot to survive; if the old document has no createdAt, null is
                        // stored.
                        newUserObject.put("createdAt", document.getTimestamp("createdAt"));
                        db.collection(ENVIRONMENT)
                                .document("prod")
                                .collection(USER_COLLECTION_NAME)
                                .document(uid)
                                .set(newUserObject)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // Errors are logged by the failure listener below, so this
                                        // callback only reports success.
                                        if(task.isSuccessful()){
                                            Log.d(TAG, "DocumentSnapshot added with ID: ");
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.w(TAG, "Error adding document", e);
                                    }
                                });

                    } else {
                        Log.d(TAG, "Document does not exist!");

                        // Document to be created
                        Map<String, Object> newUserObject = new HashMap<>();
                        newUserObject.put("name", name);
                        newUserObject.put("email", email);
                        newUserObject.put("userId", uid);
                        newUserObject.put("phone", phoneNo);
                        newUserObject.put("createdAt", Timestamp.now());
                        db.collection(ENVIRONMENT)
                                .document("prod")
                                .collection(USER_COLLECTION_NAME)
                                .document(uid)
                                .set(newUserObject)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        if(task.isSuccessful()){
                                            Log.d(TAG, "DocumentSnapshot added with ID: ");
                                        }
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Log.w(TAG, "Error adding document", e);
                                    }
                                });
                    }
                } else {
                    // A failed read writes nothing: neither branch runs and no profile is created
                    // or changed.
                    Log.d(TAG, "Failed with: ", task.getException());
                }
            }
        });
    }

    /**
     * Lists one page of public posts, newest first, with at most limit entries. Passing null for
     * lastRetrievedPost gives the first page; passing the last snapshot of the previous page
     * continues after it. The limit is handed back to onSuccess, and a page holding fewer posts
     * than limit means no further posts matched.
     */
    public void getAllPublicPosts(final int limit,
                                  final DocumentSnapshot lastRetrievedPost,
                                  final GetPostsListener getPostsListener){

        Query query = db.collection(ENVIRONMENT)
                .document("prod")
                .collection(PUBLIC_POST_COLLECTION_NAME)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(limit);

        // startAfter excludes the given document itself, so it is not repeated at the top of the
        // next page.
        if(lastRetrievedPost != null)
            query = query.startAfter(lastRetrievedPost);

        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<DocumentSnapshot> postDocuments = queryDocumentSnapshots.getDocuments();
                        ArrayList<Post> posts = new ArrayList<Post>();
                        Post post;
                        for (DocumentSnapshot document : postDocuments) {
                            post = document.toObject(Post.class);
                            // The document id is the status id the post was stored under in
                            // createStatusImagePost.
                            post = post.withId(document.getId());
                            posts.add(post);
                        }

                        if (getPostsListener != null)
                            getPostsListener.onSuccess(limit, posts);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        // Both listing methods report failures with code 1201, together with the
                        // exception message.
                        if (getPostsListener != null)
                            getPostsListener.onFailure(e.getMessage(), 1201);
                    }
                });
    }

    /**
     * Same paging as getAllPublicPosts, but over the posts stored under this userId in
     * PRIVATE_POSTS.
     */
    public void getMyPrivatePosts(final String userId,
                                  final int limit,
                                  final DocumentSnapshot lastRetrievedPost,
                                  final GetPostsListener getPostsListener){
        Query query = db.collection(ENVIRONMENT)
                .document("prod")
                .collection(PRIVATE_POST_COLLECTION_NAME)
                .document(userId)
                .collection(POST_COLLECTION_NAME)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(limit);

        if(lastRetrievedPost != null)
            query = query.startAfter(lastRetrievedPost);

        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        List<DocumentSnapshot> postDocuments = queryDocumentSnapshots.getDocuments();
                        ArrayList<Post> posts = new ArrayList<Post>();
                        Post post;
                        for (DocumentSnapshot document : postDocuments) {
                            post = document.toObject(Post.class);
                            post = post.withId(document.getId());
                            posts.add(post);
                        }

                        if (getPostsListener != null)
                            getPostsListener.onSuccess(limit, posts);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                        if (getPostsListener != null)
                            getPostsListener.onFailure(e.getMessage(), 1201);
                    }
                });
    }

    /**
     * Adds userId to a post's likers. It reads the public copy and builds the new list of liker
     * ids. When the user was not yet in the list, it hands the list to updateLikeCount. A failed
     * read reports code 100. If the user had already liked the post, nothing is written and
     * neither listener method is called.
     */
    public void performPostLike(String statusId,
                                final String userId,
                                final ActionListener actionListener){
        db.collection(ENVIRONMENT)
                .document("prod")
                .collection(PUBLIC_POST_COLLECTION_NAME)
                .document(statusId).get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        boolean likedPreviously = false;
                        List<String> likedUserIds = new ArrayList<>();
                        Post post = documentSnapshot.toObject(Post.class);
                        // A missing document gives a null post. The list then stays empty and is
                        // passed on with the caller's userId as owner; updating a document that
                        // does not exist fails in Firestore, so the listener gets code 101.
                        if(post != null){
                            likedUserIds = post.getLikedUserIds();
                            if(likedUserIds != null && likedUserIds.size() > 0) {
                                // Example: stored likers ["a","b"] with userId "c" become
                                // ["a","b","c"]; userId "a" sets likedPreviously instead, and
                                // nothing is written.
                                for (String id : likedUserIds) {
                                    if (id.equals(userId))
                                        likedPreviously = true;
                                }
                                if(!likedPreviously)
                                    likedUserIds.add(userId);
                            }else {
                                // A null or empty list is replaced by a new one holding only this
                                // user, so the first like yields a count of 1.
                                likedUserIds = new ArrayList<>();
                                likedUserIds.add(userId);
                            }
                        }
                        // The private copy lies under the post's owner, not under the liker.
                        if(!likedPreviously)
                            updateLikeCount(statusId, post != null ? post.getUserId() : userId, likedUserIds, actionListener);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(actionListener != null)
                            actionListener.onFailure(e.getMessage(), 100);
                    }
                });
    }

    /**
     * Writes likeCount and likedUserIds to both copies of the post. likeCount is set from the list
     * size, so the two fields agree. Only the public update drives the listener: success passes
     * the new count as an Integer, and failure passes code 101. The outcome of the private update
     * is ignored.
     */
    private void updateLikeCount(final String statusId, final String userId, final List<String> likedUserIds,
                                 final ActionListener actionListener){
        Map<String, Object> updateFields = new HashMap<>();
        updateFields.put("likeCount", likedUserIds.size());
        updateFields.put("likedUserIds", likedUserIds);

        // Update public bucket
        db.collection(ENVIRONMENT)
                .document("prod")
                .collection(PUBLIC_POST_COLLECTION_NAME)
                .document(statusId)
                .update(updateFields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if(actionListener != null)
                            actionListener.onSuccess(likedUserIds.size());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if(actionListener != null)
                            actionListener.onFailure(e.getMessage(), 101);
                    }
                });

        // Update private bucket
        db.collection(ENVIRONMENT).document("prod")
                .collection(PRIVATE_POST_COLLECTION_NAME)
                .document(userId).collection(POST_COLLECTION_NAME)
                .document(statusId)
                .update(updateFields)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {}
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {}
                });


    }

    /**
     * Callback for the listing methods: onSuccess gets the requested limit and the page of posts,
     * and onFailure gets a message and a code.
     */
    public interface GetPostsListener{
        void onSuccess(int limit, ArrayList<Post> publicPosts);
        void onFailure(String message, int errorCode);
    }

    /**
     * Callback for performPostLike: onSuccess receives the new like count as an Integer, and
     * failures use 100 for the read and 101 for the write.
     */
    public interface ActionListener{
        void onSuccess(Object object);
        void onFailure(String message, int errorCode);
    }

}
