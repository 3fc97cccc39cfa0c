/*
 * Lists public posts from FirebaseDatabaseUtil in a vertical RecyclerView and lets the signed-in
 * user like them. Each onStart runs getPublicPosts, whose success callback replaces posts and
 * builds a fresh PostsRVListAdapter through setPostsListAdapter. A like goes to performPostLike
 * and, on success, starts that same fetch again. The adapter and the like handler share the posts
 * field, and the handler looks up rows by their position in it.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.adapter.PostsRVListAdapter;
import com.mivadex.whatsapp.status.firebase.FirebaseDatabaseUtil;
import com.mivadex.whatsapp.status.model.Post;
import com.mivadex.whatsapp.status.story.adapter.ItemActionListener;
import com.mivadex.whatsapp.status.util.Constants;
import com.mivadex.whatsapp.status.util.Utility;

import java.util.ArrayList;

/**
 * The public feed: every user's posts, newest first, with likes by the signed-in user.
 */
public class HomeFragment extends TabFragment {

    public static final String TAG = "HomeFragment";

    private RecyclerView rvPostsList;

    private FirebaseAuth mAuth;

    private ArrayList<Post> posts;
    Utility utility;

    /**
     * Passed as the first argument of getAllPublicPosts on every fetch.
     */
    int size = 10;

    /**
     * The arguments travel in a Bundle so the system can re-create the fragment with the same
     * values.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_PARAM1, param1);
        args.putString(Constants.ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // Built in onCreate, before any fetch, because getPublicPosts shows its progress dialog
        // through it.
        utility = new Utility(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvPostsList = view.findViewById(R.id.rv_posts_list);
        rvPostsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    }

    /**
     * The feed is fetched again on every start, so posts made meanwhile show up.
     */
    @Override
    public void onStart() {
        super.onStart();

        getPublicPosts();
    }

    public void getPublicPosts() {
        // The dialog is hidden in both callbacks, so it stays up until the fetch either succeeds
        // or fails.
        utility.showProgressDialog();
        FirebaseDatabaseUtil.getInstance().getAllPublicPosts(size, null, new FirebaseDatabaseUtil.GetPostsListener() {
            @Override
            public void onSuccess(int limit, ArrayList<Post> mPosts) {
                // The whole list is replaced, never merged, so positions in the new adapter index
                // straight into posts.
                posts = mPosts;

                setPostsListAdapter();
                utility.hideProgressDialog();
            }

            @Override
            public void onFailure(String errorMessage, int errorCode) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                utility.hideProgressDialog();
            }
        });
    }

    /**
     * Rows show as liked when the signed-in user's id is in the post's likedUserIds.
     */
    public void setPostsListAdapter() {
        // getUid() is null when nobody is signed in; a fresh adapter is built on each fetch.
        PostsRVListAdapter postsRvListAdapter = new PostsRVListAdapter(getActivity(), posts, mAuth.getUid());
        postsRvListAdapter.setItemActionListener(new ItemActionListener() {
            @Override
            public void onLikeClick(View view, int position) {
                // Looks up the row by position in posts, the list this adapter was built on.
                likePost(posts.get(position));
            }

            @Override
            public void onReportClick(View view, int position) {
            }

            @Override
            public void onShareClick(View view, int position) {
            }

            @Override
            public void onDeleteClick(View view, int position) {
            }
        });

        rvPostsList.setAdapter(postsRvListAdapter);

        // The adapter is set even for an empty list, so rows left from an earlier fetch disappear
        // before the toast shows.
        if (posts.size() <= 0) {
            Toast.makeText(getActivity(), "No posts available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A like needs a signed-in user. After it is stored the feed is fetched again, so the row
     * shows the stored count and the liked look.
     */
    private void likePost(Post post) {
        // Checked before Firebase is called, so no request is sent for a signed-out user.
        if (mAuth.getUid() == null) {
            Toast.makeText(getActivity(), "Login to like posts", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseDatabaseUtil.getInstance().performPostLike(post.getUuid(), mAuth.getUid(), new FirebaseDatabaseUtil.ActionListener() {
            @Override
            public void onSuccess(Object object) {
                getPublicPosts();
            }

            @Override
            public void onFailure(String message, int errorCode) {
                // No fetch follows a failure, so the row keeps its earlier count.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
