/*
 * Lists status files from the WhatsApp .Statuses folder on external storage as a grid, with images
 * on section 1 and videos on section 2, chosen by the section-number argument. loadStory scans the
 * folder again, splits the files by extension into two lists, sorts the list for this section and
 * builds a new StoryListAdapter for it. It runs when the view is created, when the tab is
 * selected, after the permission is granted and after a delete. A tap opens an image preview or
 * the video player. A long press opens a contextual action mode, tracked in the actionMode field,
 * for select all, save, share and confirmed delete; every tab event ends that mode and clears
 * selections.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mivadex.video_player_v2.PlayerActivity;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.story.ImagePreviewActivity;
import com.mivadex.whatsapp.status.story.StoryActivity;
import com.mivadex.whatsapp.status.story.adapter.ItemClickListener;
import com.mivadex.whatsapp.status.story.adapter.ItemDecorationAlbumColumns;
import com.mivadex.whatsapp.status.story.adapter.Model;
import com.mivadex.whatsapp.status.story.adapter.ModelComparator;
import com.mivadex.whatsapp.status.story.adapter.StoryListAdapter;
import com.mivadex.whatsapp.status.story.data.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlaceholderFragment extends TabFragment {

    public static final String TAG = "PlaceholderFragment";

    /**
     * Receives this page's section index in onCreate.
     */
    private PageViewModel pageViewModel;

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Only the adapter matching index is built in this fragment; the other stays null, which
     * finishActionMode checks for.
     */
    private StoryListAdapter imageStoryListAdapter, videoStoryListAdapter;

    /**
     * Both lists are cleared and filled again on each loadStory; adapter positions index into
     * them.
     */
    ArrayList<Model> videoFiles = new ArrayList<Model>();
    ArrayList<Model> imageFiles = new ArrayList<Model>();

    private RecyclerView rvList;
    /**
     * 1 selects images and 2 selects videos; any other value gets no adapter and no click
     * handling.
     */
    private int index;
    /**
     * Non-null while the contextual mode is open; set from the callbacks and set back to null in
     * onDestroyActionMode.
     */
    ActionMode actionMode;

    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        // Defaults to the image section when no arguments were given.
        index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_story, container, false);

        rvList = root.findViewById(R.id.rv_list);

        // The column count from resources is also passed to the item decoration below, so the
        // spacing matches the grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.photo_list_preview_columns), RecyclerView.VERTICAL, false);
        rvList.setHasFixedSize(true);
        rvList.setLayoutManager(layoutManager);
        rvList.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen.photos_list_spacing), getResources().getInteger(R.integer.photo_list_preview_columns)));

        pageViewModel.getText().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {

            }
        });

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded here because rvList is set by now and loadStory sets the adapter on it.
        loadStory();
    }

    private void loadStory() {
        // Clearing first stops repeated loads, such as those on tab selection, from adding
        // duplicate entries.
        videoFiles.clear();
        imageFiles.clear();
        // Runtime permissions only exist from API 23 (M), so older versions are treated as
        // granted.
        boolean isGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED : true;
        Log.e(TAG, "isGranted = " + isGranted);
        if (isGranted) {
            // A fixed path under the external storage root; if it is missing, both lists stay
            // empty.
            String srcPath = Environment.getExternalStorageDirectory().getPath() + "/WhatsApp/Media/.Statuses/";
            Log.e(TAG, "srcPath = " + srcPath);
            File srcDirectory = new File(srcPath);
            Log.e(TAG, "srcDirectory.exists() = " + srcDirectory.exists());
            if (srcDirectory.exists()) {
                File[] files = srcDirectory.listFiles();
                // listFiles() returns null when the directory can't be read
                if (files != null) {
                    Log.e(TAG, "Size: " + files.length);
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        Log.e(TAG, i + ". FileName: " + fileName);
                        // Uses contains, not endsWith, so "a.jpg.tmp" also counts as an image, and
                        // a name holding both extensions goes into both lists.
                        if (fileName.contains(AppConstants.IMAGE_FILE_EXTENSION)) {
                            Model model = new Model(files[i]);
                            imageFiles.add(model);
                        }

                        if (fileName.contains(AppConstants.VIDEO_FILE_EXTENSION)) {
                            Model model = new Model(files[i]);
                            videoFiles.add(model);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), "Permission not granted. Please try again.", Toast.LENGTH_SHORT).show();
            // Only the image section asks for the permission, with request code 1234; the video
            // section only shows the toast.
            if (index == 1) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1234);
            }
        }

        // The adapter is set even when the lists are empty or permission was denied, so the grid
        // then shows nothing.
        if (index == 1) {
            // Sorting happens before the adapter is built, so click positions line up with the
            // order shown.
            Collections.sort(imageFiles, new ModelComparator());
            // The first argument matches this section's index, 1 for images.
            imageStoryListAdapter = new StoryListAdapter(1, imageFiles);
            imageStoryListAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes imageFiles, the same list given to this adapter.
                    transition(view, imageFiles.get(position).getFile());
                }
                @Override
                public boolean onItemLongClick(View view, int position) {
                    // Returning true consumes the long press; startActionMode opens, updates or
                    // closes the mode depending on the selection.
                    startActionMode(imageStoryListAdapter);
                    return true;
                }
            });
            rvList.setAdapter(imageStoryListAdapter);
        } else if (index == 2) {
            Collections.sort(videoFiles, new ModelComparator());
            // The first argument is 2, matching the video section.
            videoStoryListAdapter = new StoryListAdapter(2, videoFiles);
            videoStoryListAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    transition(view, videoFiles.get(position).getFile());
                }

                @Override
                public boolean onItemLongClick(View view, int position) {
                    startActionMode(videoStoryListAdapter);
                    return true;
                }
            });
            rvList.setAdapter(videoStoryListAdapter);
        }
    }

    private void transition(View view, File file) {
        if (index == 1) {
            // Scene transitions need API 21 (Lollipop); older versions start the preview without
            // an animation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                intent.putExtra("path", file.getPath());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                // Animates from the tapped cell as a shared element, using the transition_test
                // string as its name.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, getString(R.string.transition_test));
                intent.putExtra("path", file.getPath());
                startActivity(intent, options.toBundle());
            }
        } else if (index == 2) {
            // Uses request code 1909; onActivityResult below only calls super.
            startActivityForResult(PlayerActivity.getVideoPlayerIntent(getActivity(), file.getPath(), "Status Video - " + file.getName(), 0), 1909);
        }
    }

    /**
     * Three cases: items are selected and a mode is open, so the title count is updated; items are
     * selected and no mode is open, so one is started; nothing is selected, so the mode is ended
     * and selections are cleared.
     */
    void startActionMode(final StoryListAdapter lAdapter) {
        if (lAdapter.isAnyItemSelected()) {
            if (actionMode != null) {
                actionMode.setTitle("" + lAdapter.getSelectionCount());
            } else {
                ((StoryActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // actionMode is set from the callback, so it is only known once the mode
                        // is actually created.
                        actionMode = mode;
                        mode.getMenuInflater().inflate(R.menu.story_action_mode_menu, menu);
                        return true;
                    }

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        actionMode = mode;
                        actionMode.setTitle("" + lAdapter.getSelectionCount());
                        // Below Honeycomb the compat helper puts the items in the overflow menu;
                        // otherwise all four are always shown as actions.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_select_all), MenuItem.SHOW_AS_ACTION_NEVER);
                            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_save), MenuItem.SHOW_AS_ACTION_NEVER);
                            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_share), MenuItem.SHOW_AS_ACTION_NEVER);
                            MenuItemCompat.setShowAsAction(menu.findItem(R.id.action_delete), MenuItem.SHOW_AS_ACTION_NEVER);
                        } else {
                            menu.findItem(R.id.action_select_all).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            menu.findItem(R.id.action_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            menu.findItem(R.id.action_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            menu.findItem(R.id.action_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        actionMode = mode;
                        switch (item.getItemId()) {
                            case R.id.action_select_all:
                                lAdapter.doAllSelection();
                                // The title is refreshed because the count changed; the mode stays
                                // open.
                                actionMode.setTitle("" + lAdapter.getSelectionCount());
                                break;
                            case R.id.action_save:
                                if (lAdapter.isAnyItemSelected()) {
                                    lAdapter.saveAllSelections();
                                    Toast.makeText(getActivity(), "Saved! :-)", Toast.LENGTH_SHORT).show();
                                }
                                // The mode ends even when nothing was selected;
                                // onDestroyActionMode then clears the selection.
                                mode.finish();
                                break;
                            case R.id.action_share:
                                if (lAdapter.isAnyItemSelected()) {
                                    lAdapter.shareSelectedFiles(getActivity());
                                }
                                mode.finish();
                                break;
                            case R.id.action_delete:
                                // The mode stays open while the dialog is up; only YES ends it.
                                showDeleteConfirmationDialog(mode, lAdapter);
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Resetting the field lets the next long press start a new mode instead of
                        // just retitling a finished one.
                        actionMode = null;
                        lAdapter.clearAllSelection();
                    }
                });
            }
        } else {
            finishActionMode();
        }
    }

    /**
     * Ending the mode also triggers onDestroyActionMode; the explicit clears cover the case with
     * no open mode, and the null checks skip the adapter this section never built.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (imageStoryListAdapter != null) {
            imageStoryListAdapter.clearAllSelection();
        }
        if (videoStoryListAdapter != null) {
            videoStoryListAdapter.clearAllSelection();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1234 is the code used in loadStory. The list is reloaded only when the permission was
        // granted, so a denial is not asked again at once.
        if (requestCode == 1234 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadStory();
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);
        // Reselecting the tab only ends selection; the list is not reloaded.
        finishActionMode();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        super.onTabSelected(tab);
        finishActionMode();
        // Rescans on selection so the grid reflects files added or removed since the last load.
        loadStory();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        super.onTabUnselected(tab);
        finishActionMode();
    }

    public void showDeleteConfirmationDialog(final ActionMode mode, final StoryListAdapter lAdapter) {
        // Create an AlertDialog.Builder and set the message, and click listeners
        // for the positive and negative buttons on the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you have to delete the selected files permanently?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User confirmed, so delete the selected files and reload the list.
                dialog.dismiss();
                // A true result is treated as failure and shows the error toast.
                if (lAdapter.deleteSelectedFiles()) {
                    Toast.makeText(getActivity(), "Unable to delete selected files. Please try again later.", Toast.LENGTH_SHORT).show();
                }
                // Ending the mode clears the selection, and loadStory then rescans the folder so
                // deleted files leave the grid.
                mode.finish();
                loadStory();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User declined, so just dismiss the dialog.
                dialog.dismiss();
            }
        });

        // Create and show the AlertDialog
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();

        // Tapping outside cancels the dialog like NO, leaving the action mode open.
        alertDialog.setCanceledOnTouchOutside(true);

        // Show the alert dialog
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result to super; the player's 1909 result gets no handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
