/*
 * Plays the file named by the video_filename extra, with a MediaController and the action bar
 * hidden. The from, back_position and type extras are saved at start for onBackPressed. When from
 * is "ContainerActivity", Back returns to that pager at the same page; otherwise it opens the main
 * screen on the videos list.
 */
package com.fenmelio.rkb.push.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.tabnavigation.TabViewActivity;

import java.io.File;

/**
 * Plays one downloaded video, rkb/videos/<video_filename> under the app's external files dir.
 */
public class VideoPlayActivity extends Activity {

    VideoView videoView;
    /**
     * Empty unless the from extra is set; only "ContainerActivity" changes where Back goes.
     */
    String from_activity = "";
    /**
     * Page index as a String, handed back to ContainerActivity; "0" when the extra is absent.
     */
    String back_position = "0";
    String type = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, so the action bar is requested and hidden
        // first.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.activity_video_play);

        type = getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "home";
        if (getIntent().getStringExtra("from") != null) {
            from_activity = getIntent().getStringExtra("from");
        }
        if (getIntent().getStringExtra("back_position") != null) {
            back_position = getIntent().getStringExtra("back_position");
        }

        String storage_video_path = getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "videos" + File.separator + getIntent().getStringExtra("video_filename");

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(storage_video_path);
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        // Returns like AudioPlayActivity: to the pager it came from, or to the videos list.
        super.onBackPressed();
        Intent intent;
        if (!from_activity.equals("ContainerActivity")) {
            // A tab_view value of "0" selects the drawer MainActivity, and any other value selects
            // TabViewActivity.
            if (getString(R.string.tab_view).equals("0")) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, TabViewActivity.class);
            }
            // Both main screens map "video" through MainActivity.TYPES to the videos entry.
            intent.putExtra("NotificationMessage", "video");
        } else {
            intent = new Intent(this, ContainerActivity.class);
            intent.putExtra("position", back_position);
            intent.putExtra("type", type);
        }
        startActivity(intent);
        finish();
    }
}
