/*
 * Shows each FileCls as one image tile loaded by Glide, and reports taps and long presses to an
 * optional ItemClickListener along with the item's current position. The list is held by reference
 * rather than copied, so later changes the caller makes to it show after a notify call.
 */
package com.mivadex.whatsapp.status.story.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.file.FileCls;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of saved files. GetFilesAsyncTask hands on null for a folder it cannot list, so a null list
 * counts as empty.
 */
public class SavedListAdapter extends RecyclerView.Adapter<SavedListAdapter.ViewHolder> {

    private final ArrayList<FileCls> files;
    private ItemClickListener itemClickListener;

    public SavedListAdapter(ArrayList<FileCls> files) {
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
        FileCls file = files.get(position);
        Glide.with(holder.itemView.getContext())
                .load(new File(file.getStrPath() + file.getStrName()))
                .into(holder.ivImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read when the tap happens rather than captured at bind time,
                    // so it stays right after items move. It can be RecyclerView.NO_POSITION while
                    // an update is still pending.
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    // The listener's return value decides whether the long press is consumed; with
                    // no listener it is not consumed.
                    return itemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // When files is null the count is 0, so RecyclerView never calls onBindViewHolder and
        // files.get is never reached.
        if (files != null) {
            return files.size();
        }
        return 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
        }
    }
}
