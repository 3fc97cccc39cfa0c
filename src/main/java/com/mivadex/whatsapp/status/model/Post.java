package com.mivadex.whatsapp.status.model;

import com.google.firebase.Timestamp;
import com.mivadex.whatsapp.status.firebase.MediaType;

import java.util.List;

/**
 * A status post as FirebaseDatabaseUtil writes it; DocumentSnapshot.toObject fills the fields by
 * name, so each field keeps the name of its Firestore key.
 */
public class Post {

    private String userName;
    private String userId;
    private String uuid;
    private int likeCount;
    private String mediaUrl;
    private MediaType mediaType;
    private String storageReference;
    private String referenceName;
    private Timestamp createdAt;
    private List<String> likedUserIds;

    public Post() {
        // Required by toObject
    }

    /**
     * Takes the Firestore document ID as the post's uuid, the ID that likes and deletes address.
     */
    public Post withId(String id) {
        this.uuid = id;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getStorageReference() {
        return storageReference;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public List<String> getLikedUserIds() {
        return likedUserIds;
    }
}
