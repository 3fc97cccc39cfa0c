package com.mivadex.whatsapp.status.story.adapter;

import java.io.File;

/**
 * One status file in a grid.
 */
public class Model {

    private final File file;

    public Model(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
