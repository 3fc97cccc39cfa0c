/*
 * Shows the splash layout, tints the status bar on API 21 and later, and after 500 ms opens
 * StoryActivity and finishes. Meanwhile it may pass a device token stored in preferences to
 * CloudFirestore's saveDeviceToken, at most once a day, recording when it did so.
 */
package com.mivadex.whatsapp.status;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.mivadex.whatsapp.status.firebase.CloudFirestore;
import com.mivadex.whatsapp.status.story.StoryActivity;
import com.mivadex.whatsapp.status.util.Utility;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created on the main thread during construction, so the delayed Runnable runs there and
     * onDestroy can clear it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect with this flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showApp();
            }
        }, 500);

        Utility utility = new Utility(SplashActivity.this);
        String lastUpdatedDeviceToken = utility.getFromPreferences("deviceTokenUpdatedAt", null);
        // No stored time, or an empty one, counts as due.
        boolean isUpdateToken = true;
        if (lastUpdatedDeviceToken != null && !lastUpdatedDeviceToken.isEmpty()) {
            // Parses the millisecond string written below. For example, stored 1000 and now
            // 86,401,000 give a gap of exactly one day, which is due.
            long tokenTimeStamp = Long.parseLong(lastUpdatedDeviceToken);
            long currentTimeStamp = System.currentTimeMillis();
            // A clock set back gives a negative gap, so no refresh happens until it catches up.
            long pastMilisec = currentTimeStamp - tokenTimeStamp;
            // refresh the stored token at most once a day
            isUpdateToken = pastMilisec >= DateUtils.DAY_IN_MILLIS;
        }

        if (isUpdateToken) {
            String deviceToken = utility.getFromPreferences("deviceToken", null);
            // Without a stored token nothing is sent or recorded, so the check repeats on every
            // launch.
            if (deviceToken != null && !deviceToken.isEmpty()) {
                CloudFirestore.getInstance().saveDeviceToken(deviceToken);
                utility.saveInPreferences("deviceTokenUpdatedAt", System.currentTimeMillis()+"");
            }
        }


    }

    @Override
    protected void onDestroy() {
        // A splash left before the 500 ms pass opens no main screen afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showApp() {
        Intent intent = new Intent(SplashActivity.this, StoryActivity.class);
        startActivity(intent);
        // finish drops the splash from the back stack, so pressing back on the next screen does
        // not return here.
        finish();
    }
}
