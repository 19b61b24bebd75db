/*
 * Plays downloaded audio files from the app's external storage, with play/pause, 5-second seeks,
 * and next/previous buttons that wrap around. onCreate loads every audio from SQLite, keeps those
 * whose download flag is not "0" in alDownloadedAudios, finds the start index from the intent's id
 * and calls playSong. From then on every button works on currentSongIndex into that list and on
 * the one MediaPlayer mp. playSong resets mp, loads the file, and shows the title and embedded
 * art. Back navigation goes to MainActivity, TabViewActivity or ContainerActivity, depending on
 * the "from" extra and the tab_view string.
 */
package com.fenmelio.rkb.push.audio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.tabnavigation.TabViewActivity;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AudioPlayActivity extends Activity {

    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private ImageButton btnNext;
    private ImageButton btnPrevious;
    private MediaPlayer mp;
    private TextView songTitleLabel;
    ImageView imageThumbnail;
    SQLiteController dbController;

    String audioId;

    /**
     * alAudios holds every stored audio; alDownloadedAudios is the playback list, and every song
     * index in this class refers to it.
     */
    public ArrayList<AudioBean> alAudios = new ArrayList<AudioBean>();
    public ArrayList<AudioBean> alDownloadedAudios = new ArrayList<AudioBean>();

    /**
     * Both seek steps are in milliseconds, the unit MediaPlayer.seekTo and getCurrentPosition use.
     */
    private int seekForwardTime = 5000;

    private int seekBackwardTime = 5000;

    /**
     * Index into alDownloadedAudios; the next and previous handlers update it only after playSong
     * returns.
     */
    private int currentSongIndex = 0;

    /**
     * These three values are filled from intent extras and used only by onBackPressed to choose
     * and fill the activity to return to.
     */
    String from_activity = "";
    String back_position = "0";
    String type = "home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView, or the window throws; the action bar is
        // then hidden at once.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        setContentView(R.layout.activity_audio_play);

        Util.setDefaultFont(this, "MONOSPACE", "fonts/oswald_regular.ttf");

        // All player buttons
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        btnForward = (ImageButton) findViewById(R.id.btnForward);
        btnBackward = (ImageButton) findViewById(R.id.btnBackward);
        btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);

        songTitleLabel = (TextView) findViewById(R.id.songTitle);

        imageThumbnail = (ImageView) findViewById(R.id.imageThumbnail);

        dbController = SQLiteController.getInstance(getApplicationContext());
        alAudios = dbController.audioList();
        // A missing "type" extra falls back to "home", which is handed back to ContainerActivity
        // on back.
        type = getIntent().getStringExtra("type")!=null ? getIntent().getStringExtra("type") : "home";

        // Any flag other than "0", including an empty string, counts as downloaded; a null flag
        // would throw here.
        for (int i=0; i< alAudios.size(); i++){
            if (!alAudios.get(i).getDownload_flag().equals("0"))
                alDownloadedAudios.add(alAudios.get(i));
        }

        // Mediaplayer
        mp = new MediaPlayer();

        // The "audioPosition" extra carries an audio id, not a list index. If no downloaded audio has that id,
        // currentSongIndex stays 0 and the first downloaded audio plays.
        audioId = getIntent().getStringExtra("audioPosition");
        if(getIntent().getStringExtra("from")!= null){
            from_activity = getIntent().getStringExtra("from");
        }
        if(getIntent().getStringExtra("back_position")!= null){
            back_position = getIntent().getStringExtra("back_position");
            Log.e("back position",""+back_position);
        }

        for (int i = 0; i< alDownloadedAudios.size(); i++)
        {
            // audioId must be present: a missing "audioPosition" extra makes this equals call
            // throw before anything plays.
            if (audioId.equals(alDownloadedAudios.get(i).getAudio_id()))
            {
                currentSongIndex = i;
                break;
            }
        }

        Log.e(audioId+" @@current position",""+currentSongIndex);


        // Play the selected song
        playSong(currentSongIndex);


        /**
         * Play button click event
         * plays a song and changes button to pause image
         * pauses a song and changes button to play image
         */
        btnPlay.setOnClickListener(new View.OnClickListener() {

            // Toggles between pause and resume and swaps the button image to match; MediaPlayer
            // keeps its position while paused.
            @Override
            public void onClick(View arg0) {
                // check for already playing
                if (mp.isPlaying()) {
                    if (mp != null) {
                        mp.pause();
                        // Changing button image to play button
                        btnPlay.setImageResource(R.drawable.btn_play);
                    }
                } else {
                    // Resume song
                    if (mp != null) {
                        mp.start();
                        // Changing button image to pause button
                        btnPlay.setImageResource(R.drawable.btn_pause);
                    }
                }

            }
        });

        /**
         * Forward button click event
         * Forwards song specified seconds
         */
        btnForward.setOnClickListener(new View.OnClickListener() {

            // Clamps at the end: at 58000 ms of a 60000 ms track, 58000 + 5000 exceeds the
            // duration, so it seeks to 60000.
            @Override
            public void onClick(View arg0) {
                // get current song position
                int currentPosition = mp.getCurrentPosition();
                // check if seekForward time is lesser than song duration
                if (currentPosition + seekForwardTime <= mp.getDuration()) {
                    // forward song
                    mp.seekTo(currentPosition + seekForwardTime);
                } else {
                    // forward to end position
                    mp.seekTo(mp.getDuration());
                }
            }
        });

        /**
         * Backward button click event
         * Backward song to specified seconds
         */
        btnBackward.setOnClickListener(new View.OnClickListener() {

            // Clamps at the start: at 3000 ms, 3000 - 5000 is below zero, so it seeks to 0.
            @Override
            public void onClick(View arg0) {
                // get current song position
                int currentPosition = mp.getCurrentPosition();
                // check if seekBackward time is greater than 0 sec
                if (currentPosition - seekBackwardTime >= 0) {
                    // backward song
                    mp.seekTo(currentPosition - seekBackwardTime);
                } else {
                    // backward to starting position
                    mp.seekTo(0);
                }
            }
        });

        /**
         * Next button click event
         * Plays next song by taking currentSongIndex + 1
         */
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // check if next song is there or not
                if (currentSongIndex < (alDownloadedAudios.size() - 1)) {
                    // playSong catches its own load errors, so the index advances even when the
                    // next file fails to play; with 3 songs at index 2, the else branch wraps to
                    // index 0.
                    playSong(currentSongIndex + 1);
                    currentSongIndex = currentSongIndex + 1;
                } else {
                    // play first song
                    playSong(0);
                    currentSongIndex = 0;
                }

            }
        });

        /**
         * Back button click event
         * Plays previous song by currentSongIndex - 1
         */
        btnPrevious.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // At index 0 this wraps to the last song; playSong needs a non-empty
                // alDownloadedAudios, since get on an empty list throws IndexOutOfBoundsException,
                // which its catch blocks don't cover.
                if (currentSongIndex > 0) {
                    playSong(currentSongIndex - 1);
                    currentSongIndex = currentSongIndex - 1;
                } else {
                    // play last song
                    playSong(alDownloadedAudios.size() - 1);
                    currentSongIndex = alDownloadedAudios.size() - 1;
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 carries a "songIndex" that is taken as an index into alDownloadedAudios
        // and played at once.
        if (resultCode == 100) {
            // play selected song
            currentSongIndex = data.getExtras().getInt("songIndex");
            playSong(currentSongIndex);
        }

    }

    /**
     * Function to play a song
     *
     * @param songIndex - index of song
     * */
    public void playSong(int songIndex) {
        // Play song
        try {

            // The path is built from the URL's file name under rkb/audios, matching where
            // AudioListAdapter looks for downloaded files.
            String storage_audio_path = getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "audios" + File.separator + new File(alDownloadedAudios.get(songIndex).getUrl()).getName();


            // reset returns the player to its idle state so setDataSource can be called again;
            // calling it on a playing player would throw IllegalStateException.
            mp.reset();
            mp.setDataSource(storage_audio_path);
            // prepare is synchronous and blocks the UI thread until the file is ready to play.
            mp.prepare();
            mp.start();
            // Displaying Song title
            String songTitle = alDownloadedAudios.get(songIndex).getTitle();
            songTitleLabel.setText(songTitle);


            // Changing Button Image to pause image
            btnPlay.setImageResource(R.drawable.btn_pause);
            // The art lookup runs after playback has started, so a failure here is logged while
            // the song keeps playing.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            BitmapFactory.Options bfo = new BitmapFactory.Options();

            Uri uri = Uri.parse(storage_audio_path);
            mmr.setDataSource(getApplicationContext(), uri);


            byte[] rawArt;
            Bitmap art = null;



            rawArt = mmr.getEmbeddedPicture();
            mmr.release();
            if (null != rawArt) {
                art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
                imageThumbnail.setImageBitmap(art);
            } else {
                // Falling back to the generic icon keeps the previous song's art from staying on
                // screen.
                imageThumbnail.setImageResource(R.drawable.ic_action_audio);
            }

        } catch (IllegalArgumentException e) {
            // A failure logs and skips the remaining steps, so if the file can't be loaded, the
            // old title and art stay visible while mp sits reset.
            ClientLog.writeLog(AudioPlayActivity.this , "AudioPlayActivity: " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            ClientLog.writeLog(AudioPlayActivity.this, "AudioPlayActivity: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            ClientLog.writeLog(AudioPlayActivity.this, "AudioPlayActivity: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources; mp can't be used after this.
        mp.release();
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes this activity; the code below then starts the
        // screen to return to.
        super.onBackPressed();
        String tab_view = getString(R.string.tab_view);
        // Unless "from" was "ContainerActivity", the tab_view string picks MainActivity for "0"
        // and TabViewActivity otherwise, both told to show audio; ContainerActivity instead gets
        // back the saved position and type.
        if(!from_activity.equals("ContainerActivity")){
            if (tab_view.equals("0")) {
               Intent intent=new Intent(AudioPlayActivity.this,MainActivity.class);
                intent.putExtra("NotificationMessage","audio");
                startActivity(intent);
                finish();
            }else {
                Intent i = new Intent(AudioPlayActivity.this, TabViewActivity.class);
                i.putExtra("NotificationMessage", "audio");
                startActivity(i);
                finish();
            }
        }else {
            Intent i = new Intent(AudioPlayActivity.this, ContainerActivity.class);
            i.putExtra("position",back_position);
            i.putExtra("type",type);
            startActivity(i);
            finish();
        }
    }
}
