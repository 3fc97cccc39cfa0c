/*
 * Shows status files as Glide image tiles and keeps a multi-selection keyed by adapter position,
 * marked on each tile by tv_selected. Long presses, doAllSelection and clearAllSelection change
 * the selection. saveAllSelections, shareSelectedFiles and deleteSelectedFiles turn it into Files
 * through getSelectedFiles and act on them through FileUtils or an intent. Because the keys are
 * positions, the selection points at the right files only while the list keeps its order and
 * length.
 */
package com.mivadex.whatsapp.status.story.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of status files with a selection: type 1 holds images, type 2 videos. A long press toggles
 * the item before the listener hears of it, so the listener sees the new selection.
 */
public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.ViewHolder> {

    /**
     * 1 means images; any other value is treated as video when saving and sharing.
     */
    private final int type;
    private final ArrayList<Model> files;
    /**
     * Holds only true entries: deselecting deletes the key rather than storing false, so size() is
     * exactly the number of selected items.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    private ItemClickListener itemClickListener;

    public StoryListAdapter(int type, ArrayList<Model> files) {
        this.type = type;
        this.files = files;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(files.get(position).getFile())
                .into(holder.ivImage);
        // Set on every bind, both on and off, so a recycled view never keeps the mark of the item
        // it showed before.
        holder.tvSelected.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (selectedItems.get(position)) {
                    selectedItems.delete(position);
                } else {
                    selectedItems.put(position, true);
                }
                // Rebinds just this tile so its mark follows the new state.
                notifyItemChanged(position);
                if (itemClickListener != null) {
                    return itemClickListener.onItemLongClick(v, position);
                }
                // With no listener the press is still consumed, so the toggle is not followed by a
                // click.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public boolean isAnyItemSelected() {
        return selectedItems.size() > 0;
    }

    public int getSelectionCount() {
        return selectedItems.size();
    }

    public void doAllSelection() {
        // Puts every index from 0 to size-1. For example, 3 files give keys 0, 1 and 2 and a count
        // of 3; keys that are already selected are simply overwritten.
        for (int i = 0; i < files.size(); i++) {
            selectedItems.put(i, true);
        }
        notifyDataSetChanged();
    }

    public void clearAllSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies each selected file into the app folder through FileUtils.
     */
    public void saveAllSelections() {
        for (File file : getSelectedFiles()) {
            if (type == 1) {
                FileUtils.saveImageFile(file);
            } else {
                FileUtils.saveVideoFile(file);
            }
        }
    }

    /**
     * Sends all selected files in one ACTION_SEND_MULTIPLE, as content URIs of the app's
     * FileProvider.
     */
    public void shareSelectedFiles(Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : getSelectedFiles()) {
            // The authority is the package name plus ".provider", so it has to match the app's
            // declared FileProvider. Each file must lie in a folder that provider exposes, or
            // getUriForFile throws IllegalArgumentException.
            uris.add(FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() +
                    ".provider", file));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing status saver files.");
        shareIntent.setType(type == 1 ? "image/jpeg" : "video/mp4");
        // Without the read grant the receiving app could not open the content URIs; a single MIME
        // type, chosen by type, covers the whole batch.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(shareIntent);
    }

    /**
     * Deletes each selected file. Returns true when any of them could not be deleted.
     */
    public boolean deleteSelectedFiles() {
        boolean failed = false;
        // A failed delete does not stop the loop, so every selected file is still tried; an empty
        // selection returns false.
        for (File file : getSelectedFiles()) {
            if (!FileUtils.deleteFile(file)) {
                failed = true;
            }
        }
        return failed;
    }

    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> selectedFiles = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {
            // SparseBooleanArray keeps its keys sorted, so files come out in list order: keys put
            // as 4 then 1 give file 1 first, then file 4.
            selectedFiles.add(files.get(selectedItems.keyAt(i)).getFile());
        }
        return selectedFiles;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        View tvSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvSelected = itemView.findViewById(R.id.tv_selected);
        }
    }
}
