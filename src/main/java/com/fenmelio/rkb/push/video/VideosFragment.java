/*
 * Loads all videos from SQLiteController into VideoListAdapter when the view is built. They are
 * reloaded in onResume and whenever the local UPDATE_MAINACTIVITY broadcast arrives while the
 * fragment is resumed. The ARG_OBJECT_ID argument, set by newInstance, names a video id to scroll
 * to. The app notification is cancelled on creation and on every update. The receiver is
 * registered in onResume and unregistered in onPause, so broadcast updates apply only while the
 * fragment is resumed.
 */
package com.fenmelio.rkb.push.video;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.container.ContainerActivity;
import com.fenmelio.rkb.home.HomeBean;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists every stored video, downloaded or not. Tapping a row opens ContainerActivity at that row's
 * position.
 */
public class VideosFragment extends Fragment {

    ListView videoList;

    SQLiteController dbController;

    ArrayList<VideoBean> alVideos = new ArrayList<VideoBean>();
    VideoListAdapter videoAdapter;

    String object_id = "0";
    /**
     * Created anew in each onResume and unregistered in onPause, so one instance is registered at
     * a time.
     */
    private BroadcastReceiver updateReceiver;

    /**
     * Passes the id through the arguments Bundle, which the system keeps when it re-creates the
     * fragment.
     */
    public static final VideosFragment newInstance(String object_id) {
        VideosFragment f = new VideosFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("ARG_OBJECT_ID", object_id);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "0" means there is no video to scroll to.
        object_id = getArguments().getString("ARG_OBJECT_ID", "0");

        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the app's single notification id, Util.MY_NOTIFICATION_ID, when the list opens.
        nMgr.cancel(Util.MY_NOTIFICATION_ID);

        // The list reuses the audio list layout: a single ListView.
        View rootView = inflater.inflate(R.layout.fragment_audios, container, false);
        dbController = SQLiteController.getInstance(getActivity());

        videoList = (ListView) rootView.findViewById(R.id.audioList);

        alVideos = dbController.videoList();

        // Ensures the rkb/videos directory under the external files dir exists; mkdirs also
        // creates missing parents.
        File f = new File(getActivity().getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "videos" + File.separator);
        if (!f.exists()) {
            f.mkdirs();
        }

        videoAdapter = new VideoListAdapter(getActivity(), alVideos);
        videoList.setAdapter(videoAdapter);

        // The toast reflects only this first load; onResume reloads without repeating it.
        if (alVideos.size() == 0)
            Util.showToast(getActivity(), "No Videos to Display", Toast.LENGTH_LONG).show();

        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                // The position is this video's place among the video notifications, which
                // ContainerActivity pages through: an edited video moves up this list, not that one.
                ArrayList<HomeBean> pages = dbController.notificationList("video", "alphabetical");
                // If no notification id matches, no position extra is set; with duplicate matches
                // the last index wins, because the loop does not stop early.
                for (int i = 0; i < pages.size(); i++)
                    if (pages.get(i).getNotification_id().equals(alVideos.get(arg2).getVideo_id()))
                        intent.putExtra("position", String.valueOf(i));
                intent.putExtra("type", "video");
                startActivity(intent);
            }
        });

        // parseInt throws NumberFormatException for a non-numeric id, whether from the argument or
        // from any row. For id "42" in rows with ids 10, 42 and 7, the list is positioned at index
        // 1; an unmatched id leaves position 0 and selects the first row.
        int object_id_int = Integer.parseInt(object_id), position = 0;

        if (object_id_int != 0) {
            for (int i = 0; i < alVideos.size(); i++) {
                if (object_id_int == Integer.parseInt(alVideos.get(i).getVideo_id())) {
                    position = i;
                    break;
                }
            }
            videoList.setSelection(position);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so rows changed while the fragment was hidden appear.
        updateListView();

        IntentFilter filter = new IntentFilter("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                updateListView();
                // Cancelling again on each update removes a notification posted while the list is
                // on screen.
                NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(Util.MY_NOTIFICATION_ID);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
    }

    private void updateListView() {
        alVideos = dbController.videoList();
        // Clearing and refilling the adapter's own list keeps the object the ArrayAdapter holds,
        // so notifyDataSetChanged redraws with the new rows.
        videoAdapter.alVideo.clear();
        videoAdapter.alVideo.addAll(alVideos);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause keeps the pairing with onResume; the next onResume
        // registers a new receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onPause();
    }
}
