/*
 * Lists stored audios through AudioListAdapter, creates the rkb/audios directory that the adapter
 * and player read from, and opens ContainerActivity when a row is tapped. An optional object id
 * argument scrolls the list to the audio with that id. Each onResume reloads the list and
 * registers a receiver for the local UPDATE_MAINACTIVITY broadcast, which reloads it again;
 * onPause unregisters it, so one receiver is active per resume.
 */
package com.fenmelio.rkb.push.audio;

import android.app.NotificationManager;
import android.app.ProgressDialog;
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

public class AudiosFragment extends Fragment {

    ListView audioList;

    SQLiteController dbController;

    public ArrayList<AudioBean> alAudios = new ArrayList<AudioBean>();
    AudioListAdapter audioAdapter;

    /**
     * object_id "0" means no row to scroll to.
     */
    String storage_file_path, object_id="0";
    ProgressDialog progressDialog;
    private BroadcastReceiver updateReceiver;

    /**
     * Returns a new instance of {@link Fragment} for the given object id.
     */
    public static final AudiosFragment newInstance(String object_id) {
        AudiosFragment f = new AudiosFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("ARG_OBJECT_ID", object_id);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        object_id = getArguments().getString("ARG_OBJECT_ID", "0");

        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears notification Util.MY_NOTIFICATION_ID whenever the list is shown. The receiver below clears the same
        // id.
        nMgr.cancel(Util.MY_NOTIFICATION_ID);

        View rootView = inflater.inflate(R.layout.fragment_audios, container, false);
        dbController = SQLiteController.getInstance(getActivity());


        audioList = (ListView) rootView.findViewById(R.id.audioList);

        // The adapter is built on this first list object; later reloads refill that object rather
        // than replacing it.
        alAudios = dbController.audioList();

        // Creates the download directory up front so file paths built elsewhere point into an
        // existing folder; the result of mkdirs is not checked.
        storage_file_path = getActivity().getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "audios" + File.separator;
        File f = new File(storage_file_path);
        if (!f.exists()) {
            f.mkdirs();
        }


        audioAdapter = new AudioListAdapter(getActivity(), alAudios);
        audioList.setAdapter(audioAdapter);


        // The empty-list toast is checked only when the view is created, not after later reloads.
        if(alAudios.size()==0)
            Util.showToast(getActivity(), "No Audios to Display", Toast.LENGTH_LONG).show();

        audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(getActivity(), ContainerActivity.class);
                // The position is this audio's place among the audio notifications, which
                // ContainerActivity pages through: an edited audio moves up this list, not that one.
                ArrayList<HomeBean> pages = dbController.notificationList("audio", "alphabetical");
                // If no notification id matches, no "position" extra is sent; if several match,
                // the last one wins.
                for (int i = 0; i < pages.size(); i++)
                    if (pages.get(i).getNotification_id().equals(alAudios.get(arg2).getAudio_id()))
                        intent.putExtra("position", String.valueOf(i));
                intent.putExtra("type", "audio");
                startActivity(intent);

            }
        });

        // Both parses throw NumberFormatException on non-numeric ids. For example, object_id "42"
        // with audio ids 7 then 42 gives position 1; with no match, position stays 0 and the top
        // row is selected.
        int object_id_int = Integer.parseInt(object_id), position = 0;

        if (object_id_int != 0)
        {
            for(int i=0; i<alAudios.size(); i++)
            {
                int audio_id = Integer.parseInt(alAudios.get(i).getAudio_id());
                if (object_id_int == audio_id)
                {
                    position = i;
                    break;
                }

            }

            audioList.setSelection(position);
        }


        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();


        // Reloading here also refreshes the list after returning from the player or
        // ContainerActivity, and it runs once right after onCreateView as well.
        updateListView();

        IntentFilter filter = new IntentFilter("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
        updateReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                updateListView();
                NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                nMgr.cancel(Util.MY_NOTIFICATION_ID);
            }};
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);
    }

    /**
     * Refills the adapter's own list object in place, since ArrayAdapter counts rows from that
     * object; after this, alAudios is a separate copy of the same rows.
     */
    private void updateListView() {
        alAudios = dbController.audioList();
        audioAdapter.alAudio.clear();
        audioAdapter.alAudio.addAll(alAudios);
        audioAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume, so a new one can be registered on the
        // next resume without piling up.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
