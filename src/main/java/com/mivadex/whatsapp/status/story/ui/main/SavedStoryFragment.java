/*
 * Lists saved status images or videos from the Status Saver folder in a grid and opens the one
 * that is tapped. Each tab selection calls loadSavedStory, which empties the shown list and starts
 * GetFilesAsyncTask for the media type picked by index. The task answers through onLoadFiles,
 * which swaps in its list and builds a fresh adapter. onViewCreated has to run before the first
 * tab selection, because loading touches rvList. A tap goes through transition, which chooses the
 * image preview or the video player by file extension.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivadex.video_player_v2.PlayerActivity;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.async.GetFilesAsyncTask;
import com.mivadex.whatsapp.status.file.FileCls;
import com.mivadex.whatsapp.status.story.ImagePreviewActivity;
import com.mivadex.whatsapp.status.story.adapter.ItemClickListener;
import com.mivadex.whatsapp.status.story.adapter.ItemDecorationAlbumColumns;
import com.mivadex.whatsapp.status.story.adapter.SavedListAdapter;

import java.io.File;
import java.util.ArrayList;

public class SavedStoryFragment extends TabFragment implements GetFilesAsyncTask.GetFilesListener {

    public static final String TAG = "SavedStoryFragment";
    // the fragment initialization parameter: which kind of saved media to show
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Replaced as a whole by onLoadFiles. The click listener reads this field at tap time, so a
     * position indexes the list the current adapter was built with.
     */
    private ArrayList<FileCls> fileList = new ArrayList<>();

    /**
     * 3 selects images and 4 selects videos. It stays 0 when there are no arguments, and then
     * loading starts no task.
     */
    private int index = 0;
    private RecyclerView rvList;

    public SavedStoryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param index 3 for saved images, 4 for saved videos.
     * @return A new instance of fragment SavedStoryFragment.
     */
    public static SavedStoryFragment newInstance(int index) {
        SavedStoryFragment fragment = new SavedStoryFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the value is restored when the system recreates the
        // fragment.
        args.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_saved_story, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvList = view.findViewById(R.id.rv_list);

        // The same column count goes to the layout manager and to the decoration, so the spacing
        // lines up with the columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),
                getResources().getInteger(R.integer.photo_list_preview_columns), RecyclerView.VERTICAL, false);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(gridLayoutManager);
        rvList.addItemDecoration(new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.photos_list_spacing),
                getResources().getInteger(R.integer.photo_list_preview_columns)));
    }

    private void loadSavedStory() {
        // Only the existing list is cleared here. The new list arrives later from the task, so the
        // grid stays empty in between.
        if (fileList != null) {
            fileList.clear();
            // The shown adapter holds this same list, so it is told that the list is now empty.
            if (rvList.getAdapter() != null) {
                rvList.getAdapter().notifyDataSetChanged();
            }
        }

        // Below Android M, storage permission is granted at install time, so the check counts as
        // passed.
        boolean isGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getActivity().checkSelfPermission
                (Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Log.e(TAG, "isGranted = " + isGranted);
        // This is the same folder FileUtils copies saved images and videos into.
        String destFolderPath = Environment.getExternalStorageDirectory().getPath() + "/Status Saver/";
        // Any index other than 3 or 4 starts nothing, which leaves the grid empty.
        if (index == 3) {
            // The thread-pool executor lets this load run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new GetFilesAsyncTask(getActivity(), this, GetFilesAsyncTask.MediaType.IMAGES).executeOnExecutor(AsyncTask
                    .THREAD_POOL_EXECUTOR, destFolderPath);
        } else if (index == 4) {
            new GetFilesAsyncTask(getActivity(), this, GetFilesAsyncTask.MediaType.VIDEOS).executeOnExecutor(AsyncTask
                    .THREAD_POOL_EXECUTOR, destFolderPath);
        }
    }

    private void setFilesAdapter() {
        SavedListAdapter savedListAdapter = new SavedListAdapter(fileList);
        savedListAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks up fileList when the item is tapped, not when the listener was made.
                transition(view, fileList.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                // Returning false reports the long press as not handled.
                return false;
            }
        });
        rvList.setAdapter(savedListAdapter);
    }

    private void transition(View view, FileCls file) {
        // The name is appended straight to the path, so getStrPath has to end with a separator.
        File destFile = new File(file.getStrPath() + file.getStrName());
        // The extension match is case-sensitive, and a file ending in neither .jpg nor .mp4 opens
        // nothing.
        if (destFile.getName().endsWith(".jpg")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                intent.putExtra("path", destFile.getPath());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation(getActivity(), view, getString(R.string.transition_test));
                intent.putExtra("path", destFile.getPath());
                startActivity(intent, options.toBundle());
            }
        } else if (destFile.getName().endsWith(".mp4")) {
            Intent intent = PlayerActivity.getVideoPlayerIntent(getActivity(), destFile.getPath(), "Status Video - " +
                    destFile.getName(), 0);
            // onActivityResult only passes results on to the superclass, so this request code has
            // no handler in this class.
            startActivityForResult(intent, 1909);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        // Every selection reloads from disk, so files saved since the last visit appear.
        loadSavedStory();
    }

    @Override
    public void onLoadFiles(ArrayList<FileCls> fileList) {
        this.fileList = fileList;
        setFilesAdapter();
    }
}
