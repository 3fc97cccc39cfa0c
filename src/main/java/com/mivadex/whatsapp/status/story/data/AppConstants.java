/*
 * Holds shared constants; the two extensions sort status files by type.
 */
package com.mivadex.whatsapp.status.story.data;

public interface AppConstants {
    String APP_FOLDER_NAME = "Status Saver";
    String IMAGE_FILE_EXTENSION = ".jpg";
    String VIDEO_FILE_EXTENSION = ".mp4";
}
