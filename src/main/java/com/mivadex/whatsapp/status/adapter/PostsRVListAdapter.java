/*
 * Binds a list of Post objects to RecyclerView rows in the same way as the private-posts list, but
 * each row has a like count, a like button and a report button instead of share and delete.
 * Whether a row looks liked depends on the userId passed to the constructor, while the report
 * button's visibility depends on the Firebase user signed in at bind time. Taps, long presses and
 * button taps go to the listeners registered through the setters, along with the row's current
 * adapter position. The caller then performs the like or report, updates the list and notifies the
 * adapter so rows are rebound.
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

public class PostsRVListAdapter extends RecyclerView.Adapter<PostsRVListAdapter.ViewHolder> {

	public static final String TAG = "PostsRVListAdapter";
	private final Context context;
	private final ArrayList<Post> posts;
	private ItemClickListener itemClickListener;
	private ItemActionListener itemActionListener;
	/**
	 * A post counts as liked when this user's id is in its likedUserIds. The field is final, so
	 * showing likes for a different user needs a new adapter.
	 */
	private final String userId;

	public PostsRVListAdapter(Context context, ArrayList<Post> posts, String userId) {
		this.context = context;
		this.posts = posts;
		this.userId = userId;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setItemActionListener(ItemActionListener itemActionListener) {
		this.itemActionListener = itemActionListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.posts_rv_list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final Post post = posts.get(position);

		// Handlers are reattached on every bind because holders are recycled. The position is read
		// at click time so it stays current if rows have moved, and it can be
		// RecyclerView.NO_POSITION during a removal.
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
				// Returning false without a listener leaves the long press unconsumed.
				return false;
			}
		});

		String mediaUrl = post.getMediaUrl();
		Glide.with(holder.itemView.getContext())
			.load(Uri.parse(mediaUrl))
			.into(holder.ivImage);

		holder.tvName.setText(post.getUserName());

		// The count is concatenated directly, so a count of 3 shows "3 Likes".
		holder.tvLikeCount.setText(post.getLikeCount() + " Likes");
		// A null likedUserIds list counts as not liked. Both branches set the colour and the icon
		// because a recycled holder would otherwise keep the previous post's styling.
		if (post.getLikedUserIds() != null && post.getLikedUserIds().contains(userId)) {
			holder.tvLikeCount.setTextColor(context.getResources().getColor(R.color.colorPrimary));
			holder.ivLikeIcon.setImageResource(R.drawable.ic_action_liked);
		} else {
			holder.tvLikeCount.setTextColor(context.getResources().getColor(R.color.black));
			holder.ivLikeIcon.setImageResource(R.drawable.ic_action_like);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		String dateTime = sdf.format(post.getCreatedAt().toDate());
		holder.tvDate.setText(dateTime);

		// The like button uses the same test the private list uses for sharing: the post needs a
		// non-empty storage reference and a non-empty reference name. INVISIBLE keeps the button's
		// space in the layout.
		if (post.getStorageReference() != null && !post.getStorageReference().isEmpty()
			&& post.getReferenceName() != null && !post.getReferenceName().isEmpty()) {
			holder.llLike.setVisibility(View.VISIBLE);
		} else {
			holder.llLike.setVisibility(View.INVISIBLE);
		}
		holder.llLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemActionListener != null) {
					itemActionListener.onLikeClick(v, holder.getAdapterPosition());
				}
			}
		});

		// Report shows only on posts whose userId equals the signed-in user's uid. When nobody is
		// signed in, getUid is null, so the button stays hidden.
		if (post.getUserId() != null && !post.getUserId().isEmpty()
			&& post.getUserId().equals(FirebaseAuth.getInstance().getUid())) {
			holder.llReport.setVisibility(View.VISIBLE);
		} else {
			holder.llReport.setVisibility(View.INVISIBLE);
		}
		holder.llReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemActionListener != null) {
					itemActionListener.onReportClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if (posts != null) {
			return posts.size();
		}
		return 0;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvName, tvDate, tvLikeCount;
		LinearLayout llLike, llReport;
		ImageView ivImage, ivLikeIcon;

		/**
		 * Views are found once per inflated row rather than on every bind.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			tvName = itemView.findViewById(R.id.tv_name);
			tvDate = itemView.findViewById(R.id.tv_date);
			llLike = itemView.findViewById(R.id.ll_like);
			tvLikeCount = itemView.findViewById(R.id.tv_like_count);
			llReport = itemView.findViewById(R.id.ll_report);
			ivImage = itemView.findViewById(R.id.iv_image);
			ivLikeIcon = itemView.findViewById(R.id.iv_like_icon);
		}
	}
}
