/*
 * Binds a list of Post objects to RecyclerView rows, one row per post, showing the post's image,
 * user name, creation time, and share and delete buttons. The caller supplies the list and later
 * registers click and action listeners through the setters. Each row forwards taps, long presses
 * and button taps to those listeners with the row's current adapter position, so the caller
 * decides what sharing and deleting do. The list is held by reference, so after changing it the
 * caller must notify the adapter before the rows reflect the change.
 */
package com.mivadex.whatsapp.status.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.model.Post;
import com.mivadex.whatsapp.status.story.adapter.ItemActionListener;
import com.mivadex.whatsapp.status.story.adapter.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MyPrivatePostsRVListAdapter extends RecyclerView.Adapter<MyPrivatePostsRVListAdapter.ViewHolder> {

	public static final String TAG = "PostsRVListAdapter";
	private final Context context;
	private final ArrayList<Post> posts;
	/**
	 * Optional, and read only when a click happens, so a listener set after rows are bound still
	 * receives their events.
	 */
	private ItemClickListener itemClickListener;
	private ItemActionListener itemActionListener;

	public MyPrivatePostsRVListAdapter(Context context, ArrayList<Post> posts) {
		this.context = context;
		this.posts = posts;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemActionListener(ItemActionListener itemActionListener) {
		this.itemActionListener = itemActionListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_private_posts_rv_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Post post = posts.get(position);

		// Handlers are set again on every bind because holders are recycled across positions.
		// getAdapterPosition is read inside each handler, so a row that moved after binding
		// reports its current index; it can be RecyclerView.NO_POSITION while the row is being
		// removed.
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
				if (itemClickListener != null) {
					return itemClickListener.onItemLongClick(v, holder.getAdapterPosition());
				}
				// Returning false when no listener is set leaves the long press unconsumed.
				return false;
			}
		});

		String mediaUrl = post.getMediaUrl();
		Glide.with(holder.itemView.getContext())
			.load(Uri.parse(mediaUrl))
			.into(holder.ivImage);

		holder.tvName.setText(post.getUserName());

		// The pattern gives an abbreviated month name in the device locale, a two-digit day, a
		// four-digit year and 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		String dateTime = sdf.format(post.getCreatedAt().toDate());
		holder.tvDate.setText(dateTime);

		// Share shows only when the post has both a non-empty storage reference and a non-empty
		// reference name. Both branches are needed because a recycled holder keeps the visibility
		// set for its previous post, and INVISIBLE keeps the button's space in the layout.
		if (post.getStorageReference() != null && !post.getStorageReference().isEmpty()
			&& post.getReferenceName() != null && !post.getReferenceName().isEmpty()) {
			holder.llShare.setVisibility(View.VISIBLE);
		} else {
			holder.llShare.setVisibility(View.INVISIBLE);
		}
		holder.llShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemActionListener != null) {
					itemActionListener.onShareClick(v, holder.getAdapterPosition());
				}
			}
		});

		// Delete shows only on posts whose userId equals the signed-in user's Firebase uid. With
		// nobody signed in, getUid returns null, the equals check fails and the button stays
		// hidden.
		if (post.getUserId() != null && !post.getUserId().isEmpty()
			&& post.getUserId().equals(FirebaseAuth.getInstance().getUid())) {
			holder.llDelete.setVisibility(View.VISIBLE);
		} else {
			holder.llDelete.setVisibility(View.INVISIBLE);
		}
		holder.llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemActionListener != null) {
					itemActionListener.onDeleteClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no positions are ever bound for it.
		if (posts != null) {
			return posts.size();
		}
		return 0;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvName, tvDate;
		LinearLayout llShare, llDelete;
		ImageView ivImage;

		/**
		 * Each child view is looked up once per inflated row, so rebinding a recycled row needs no
		 * further findViewById calls.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tv_name);
			tvDate = itemView.findViewById(R.id.tv_date);
			llShare = itemView.findViewById(R.id.ll_share);
			llDelete = itemView.findViewById(R.id.ll_delete);
			ivImage = itemView.findViewById(R.id.iv_image);
		}
	}
}
