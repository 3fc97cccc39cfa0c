/*
 * Keeps a section index in LiveData and exposes a text mapped from it: setIndex(2) makes getText()
 * emit "Section 2". The mapping runs only while getText() has an active observer.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

/**
 * Holds a page's section index and a text derived from it.
 */
public class PageViewModel extends ViewModel {

    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();
    private LiveData<String> mText = Transformations.map(mIndex, new Function<Integer, String>() {
        @Override
        public String apply(Integer input) {
            return "Section " + input;
        }
    });

    public void setIndex(int index) {
        // setValue must be called on the main thread.
        mIndex.setValue(index);
    }

    public LiveData<String> getText() {
        return mText;
    }
}
