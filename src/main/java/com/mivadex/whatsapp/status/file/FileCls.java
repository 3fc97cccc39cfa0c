/*
 * Holds one folder entry as a plain bean: its name and path, its size both as text and as a long,
 * a count of items, and the modification moment in three forms. Only the name, the path and
 * lastModified have getters.
 */
package com.mivadex.whatsapp.status.file;

/**
 * One entry of a listed folder, as GetFilesAsyncTask fills it.
 */
public class FileCls {

    private String strName;
    /**
     * SavedListAdapter builds the file as strPath + strName with no separator between them, so
     * strPath must end in one: "dir/" + "a.jpg" gives "dir/a.jpg".
     */
    private String strPath;
    private String strSize;
    private long lSize;
    private int items;
    private String lastModifiedDate;
    private String lastModifiedTime;
    private long lastModified;

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrPath() {
        return strPath;
    }

    public void setStrPath(String strPath) {
        this.strPath = strPath;
    }

    public void setStrSize(String strSize) {
        this.strSize = strSize;
    }

    public void setlSize(long lSize) {
        this.lSize = lSize;
    }

    public void setItems(int items) {
        this.items = items;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
