/*
 * Kinds of media a post can carry; createStatusImagePost stores IMAGE.
 */
package com.mivadex.whatsapp.status.firebase;

public enum MediaType {
    IMAGE,
    VIDEO,
    AUDIO
}
