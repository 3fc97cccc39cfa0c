/*
 * Sorts FileCls objects by getLastModified in descending order, newest first; equal times compare
 * as 0.
 */
package com.mivadex.whatsapp.status.file;

import java.util.Comparator;

public class FileClsComparator implements Comparator<FileCls> {

    @Override
    public int compare(FileCls o1, FileCls o2) {
        int result = 0;

        if(o1.getLastModified() > o2.getLastModified()) {

            result = -1;
        } else if(o1.getLastModified() < o2.getLastModified()) {

            result = 1;
        }
        return result;
    }
}
