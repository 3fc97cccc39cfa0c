package com.mivadex.whatsapp.status.story.adapter;

import java.util.Comparator;

/**
 * Newest first, by the file's last-modified time, as FileClsComparator orders FileCls.
 */
public class ModelComparator implements Comparator<Model> {

    @Override
    public int compare(Model o1, Model o2) {
        return Long.compare(o2.getFile().lastModified(), o1.getFile().lastModified());
    }
}
