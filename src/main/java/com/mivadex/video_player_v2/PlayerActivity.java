/*
 * Plays a video from a URL or path passed in the launching intent, in an ExoPlayer view under a
 * toolbar titled from the same intent. onCreate only wires the toolbar and finds the view.
 * onResume reads the URL, works out a content type and builds a new player each time, and onPause
 * releases it, so a player exists only while the activity is in the foreground. The options menu
 * either closes the screen or shares the video as a local file through a send intent.
 */
package com.mivadex.video_player_v2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.util.ArrayList;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Read in onResume as an optional override; getVideoPlayerIntent never puts it, so intents
     * built there fall back to inferContentType.
     */
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    private static final String EXT_DASH = ".mpd";
    private static final String EXT_HLS = ".m3u8";
    private static final String EXT_SS = ".ism";
    public static final String PLAY_BUTTON_EXTRA = "play_button_extra";
    public static final String TITLE_TEXT_EXTRA = "title_text_extra";
    /**
     * inferContentType returns one of these.
     */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;
    public static final int TYPE_SS = 1;
    public static final String VIDEO_URL_EXTRA = "video_url_extra";
    private String contentId;
    private int contentType;
    private Uri contentUri;
    SimpleExoPlayer exoPlayer;
    PlayerView exoPlayerView;
    private Toolbar toolbar;
    private String videoUrl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        this.toolbar.setTitle(getIntent().getStringExtra(TITLE_TEXT_EXTRA));
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PlayerActivity.this.finish();
            }
        });
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_TEXT_EXTRA));
        this.exoPlayerView = findViewById(R.id.idExoPlayerVIew);
    }

    private void playVideo() {
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            // A fresh player is built on each resume, since the previous one was released and
            // nulled in onPause.
            this.exoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector(new AdaptiveTrackSelection.Factory())).setBandwidthMeter(bandwidthMeter).build();
            Uri videoUri = Uri.parse(this.videoUrl);
            // The source is built as a progressive stream for every URL, and the default
            // extractors detect the container format from the data itself.
            MediaSource videoSource = new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "StatusSaver")), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(videoUri));
            this.exoPlayerView.setPlayer(this.exoPlayer);
            getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_TEXT_EXTRA));
            this.exoPlayer.prepare(videoSource);
            // With playWhenReady set, playback starts on its own as soon as enough is buffered.
            this.exoPlayer.setPlayWhenReady(true);
        } catch (Exception e) {
            Log.e("TAG", "Error : " + e.toString());
        }
    }

    /**
     * Packs the extras this activity reads: the URL for onResume and the title for the toolbar,
     * plus an int under PLAY_BUTTON_EXTRA.
     */
    public static Intent getVideoPlayerIntent(Context context, String videoUrl, String videoTitle, int playButton) {
        return new Intent(context, PlayerActivity.class).putExtra(VIDEO_URL_EXTRA, videoUrl).putExtra(TITLE_TEXT_EXTRA, videoTitle).putExtra(PLAY_BUTTON_EXTRA, playButton);
    }

    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        this.videoUrl = intent.getStringExtra(VIDEO_URL_EXTRA);
        this.contentUri = Uri.parse(this.videoUrl);
        this.contentType = intent.getIntExtra(CONTENT_TYPE_EXTRA, inferContentType(this.contentUri, this.videoUrl));
        // Runs on every resume and pairs with releasePlayer in onPause; because each player is
        // new, playback starts again from the beginning after returning.
        playVideo();
    }

    /**
     * A non-empty second argument is tested instead of the URI, with a dot prefixed: "clip.m3u8"
     * becomes ".clip.m3u8" and yields TYPE_HLS. Only when it is empty does the last path segment
     * decide, and a null segment gives TYPE_OTHER.
     */
    private static int inferContentType(Uri uri, String fileExtension) {
        String lastPathSegment;
        if (!TextUtils.isEmpty(fileExtension)) {
            lastPathSegment = "." + fileExtension;
        } else {
            lastPathSegment = uri.getLastPathSegment();
        }
        // Only reachable through the URI branch, since the dotted string is never null.
        if (lastPathSegment == null) {
            return TYPE_OTHER;
        }
        if (lastPathSegment.endsWith(EXT_DASH)) {
            return TYPE_DASH;
        }
        if (lastPathSegment.endsWith(EXT_SS)) {
            return TYPE_SS;
        }
        if (lastPathSegment.endsWith(EXT_HLS)) {
            return TYPE_HLS;
        }
        return TYPE_OTHER;
    }

    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    private void releasePlayer() {
        // The null check makes a second release a no-op, for example a pause after a playVideo
        // that failed before the player was built.
        if (this.exoPlayer != null) {
            this.exoPlayer.release();
            this.exoPlayer = null;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The home item closes the screen, the same as the toolbar's own navigation listener.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing status saver files.");
            intent.setType("video/mp4");
            ArrayList<Uri> uris = new ArrayList<>();
            // videoUrl is treated as a local file path here. Above API 23 the file goes through a
            // FileProvider whose authority is the package name plus ".provider". That provider
            // must be declared with a path covering the file, or getUriForFile throws. On older
            // versions a plain file URI is shared.
            uris.add(Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(this.videoUrl)) : Uri.fromFile(new File(this.videoUrl)));
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // The grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            startActivity(intent);
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }
}
