/*
 * Shows the signed-in user's private posts from Firebase in a vertical list, or a login panel when
 * no user is signed in. Each onStart checks the FirebaseAuth current user again and, when there is
 * one, fetches posts through FirebaseDatabaseUtil using the page size and cursor fields, then
 * builds a new adapter from the result. Share and delete actions on a row act on the post at that
 * position in the posts field. Share downloads the stored file and passes it to FileUtils; delete
 * removes the storage file and the database entry, then fetches again. The view fields are set in
 * onViewCreated, so updateUI depends on running after it, as onStart does.
 */
package com.mivadex.whatsapp.status.story.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.mivadex.whatsapp.status.R;
import com.mivadex.whatsapp.status.adapter.MyPrivatePostsRVListAdapter;
import com.mivadex.whatsapp.status.firebase.FirebaseDatabaseUtil;
import com.mivadex.whatsapp.status.firebase.FirebaseDownloadUtil;
import com.mivadex.whatsapp.status.firebase.FirebaseUploadUtil;
import com.mivadex.whatsapp.status.model.Post;
import com.mivadex.whatsapp.status.story.adapter.ItemActionListener;
import com.mivadex.whatsapp.status.util.Constants;
import com.mivadex.whatsapp.status.util.FileUtils;
import com.mivadex.whatsapp.status.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class MyPostsFragment extends TabFragment {

    public static final String TAG = "MyPostsFragment";

    private LinearLayout llLoginLayout;
    private RelativeLayout rlHomeLayout;
    private TextView tvUsername;
    private RecyclerView rvPostsList;

    private FirebaseAuth mAuth;

    /**
     * Replaced as a whole by each successful fetch; share and delete index it by adapter position,
     * so it must be the same list the current adapter was built from.
     */
    private ArrayList<Post> posts;
    Utility utility;

    /**
     * Paging cursor passed along with size on every fetch; this class only reads it.
     */
    DocumentSnapshot lastVisible;
    /**
     * Page size sent with each request, 10 posts.
     */
    int size = 10;

    /**
     * Stores both strings in the arguments bundle under the Constants.ARG_PARAM1 and ARG_PARAM2
     * keys before the fragment is attached.
     */
    public static MyPostsFragment newInstance(String param1, String param2) {
        MyPostsFragment fragment = new MyPostsFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARG_PARAM1, param1);
        args.putString(Constants.ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The auth instance is kept, and the current user is read from it again on each updateUI,
        // so sign-in changes show up on the next onStart.
        mAuth = FirebaseAuth.getInstance();
        // Utility receives getActivity(), which is non-null here because onCreate runs while the
        // fragment is attached.
        utility = new Utility(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_posts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull  View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llLoginLayout = view.findViewById(R.id.ll_login_layout);
        rlHomeLayout = view.findViewById(R.id.rl_home_layout);
        tvUsername = view.findViewById(R.id.tv_username);
        rvPostsList = view.findViewById(R.id.rv_posts_list);


        // Vertical and not reversed, so the first post in the list is drawn at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        rvPostsList.setLayoutManager(layoutManager);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so returning to the fragment refreshes the login panel and starts
        // a new fetch.
        updateUI();
    }

    private void updateUI() {
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        // A null user or a null uid both lead to the logged-out panel.
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            showLoggedInUI();
            getMyPrivatePosts();
        } else {
            showLoggedOutUI();
        }
    }

    private void showLoggedOutUI() {
        llLoginLayout.setVisibility(View.VISIBLE);
        rlHomeLayout.setVisibility(View.GONE);
    }

    private void showLoggedInUI() {
        llLoginLayout.setVisibility(View.GONE);
        rlHomeLayout.setVisibility(View.VISIBLE);
        // Calls getCurrentUser again; it is non-null here only because this runs right after the
        // check in updateUI.
        tvUsername.setText("Welcome, " + mAuth.getCurrentUser().getDisplayName());
    }

    /**
     * size and lastVisible are passed to getMyPrivatePosts unchanged. The progress dialog is hidden
     * on both success and failure.
     */
    public void getMyPrivatePosts() {
        utility.showProgressDialog();
        // The current user's uid scopes the query; results arrive later through the listener, and
        // both callbacks hide the dialog shown above.
        FirebaseDatabaseUtil.getInstance().getMyPrivatePosts(mAuth.getCurrentUser().getUid(), size, lastVisible, new FirebaseDatabaseUtil.GetPostsListener() {
            @Override
            public void onSuccess(int limit, ArrayList<Post> mPosts) {
                // Takes the returned list as it is instead of appending, so the screen shows only
                // the latest result set.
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

    public void setPostsListAdapter() {
        // A new adapter is built on every fetch, bound to the posts list that the item callbacks
        // index into.
        MyPrivatePostsRVListAdapter myPostsRvListAdapter = new MyPrivatePostsRVListAdapter(getActivity(), posts);
        myPostsRvListAdapter.setItemActionListener(new ItemActionListener() {
            @Override
            public void onLikeClick(View view, int position) {
            }

            @Override
            public void onReportClick(View view, int position) {
            }

            @Override
            public void onShareClick(View view, int position) {
                // The position comes from the adapter, which holds the same posts list, so it
                // selects the tapped post.
                downloadFileAndShare(posts.get(position));
            }

            @Override
            public void onDeleteClick(View view, int position) {
                deletePostAndFile(posts.get(position));
            }
        });

        rvPostsList.setAdapter(myPostsRvListAdapter);

        // The adapter is set before this check, so an empty result still replaces any old rows
        // before the toast is shown.
        if (posts.size() <= 0) {
            Toast.makeText(getActivity(), "No posts available", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadFileAndShare(Post post) {
        // Sharing needs both a storage reference and a reference name that are non-null and
        // non-empty; otherwise it stops with a toast and starts no download.
        if (post.getStorageReference() == null || post.getStorageReference().isEmpty() || post.getReferenceName() == null || post.getReferenceName().isEmpty()) {
            Toast.makeText(getActivity(), "Unable to share", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseDownloadUtil.downloadFile(post.getStorageReference(), post.getReferenceName(), new FirebaseDownloadUtil.FirebaseDownloadInterface() {
            @Override
            public void onDownloadSuccess(String filePath, String storageReference) {
                // The downloaded file's path is wrapped in a File and shared as an image.
                FileUtils.shareImageFile(getActivity(), new File(filePath));
            }

            @Override
            public void onDownloadError(String exceptionMessage, String storageReference) {
                Toast.makeText(getActivity(), "Download Failure", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deletePostAndFile(Post post) {
        // The user id and uuid identify the post; the reference name picks the storage file to
        // remove.
        FirebaseUploadUtil.deleteStatusImage(post.getUserId(), post.getUuid(), post.getReferenceName());
        FirebaseDatabaseUtil.getInstance().deleteStatusImagePost(post.getUserId(), post.getUuid());
        // The fetch starts right after both delete calls, without waiting for any result from
        // them.
        getMyPrivatePosts();
    }
}
