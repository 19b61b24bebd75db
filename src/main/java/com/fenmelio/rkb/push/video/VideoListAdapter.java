/*
 * Draws each VideoBean as a row of the home list layout: a fixed video icon, the title tagged with
 * the video id, the received date-time and a subtitle built from the description and keywords.
 */
package com.fenmelio.rkb.push.video;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.rkb.R;

import java.util.ArrayList;

/**
 * Adapter for video rows. It reuses the home row layout and ids, like AudioListAdapter.
 */
public class VideoListAdapter extends ArrayAdapter<VideoBean> {

    public ArrayList<VideoBean> alVideo;

    private final Context context;

    public VideoListAdapter(Activity context, ArrayList<VideoBean> alVideo) {
        super(context, R.layout.home_list_adapter, alVideo);
        this.context = context;
        // The same list object as the ArrayAdapter's, refreshed in place by VideosFragment.
        this.alVideo = alVideo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.home_list_adapter, parent, false);

        TextView textView = (TextView) rowView.findViewById(R.id.txtNotification);
        TextView txtSubNotification = (TextView) rowView.findViewById(R.id.txtSubNotification);
        ImageView videoThumbnail = (ImageView) rowView.findViewById(R.id.imgLogo);
        TextView textTime = (TextView) rowView.findViewById(R.id.textTime);

        VideoBean video = alVideo.get(position);
        videoThumbnail.setImageResource(R.drawable.ic_action_video);
        textView.setText(video.getVideo_title());
        textView.setTag(video.getVideo_id());
        textTime.setText(video.getReceived_datetime());
        // Description and keywords are joined by a newline only when both are non-empty:
        // ("Talk","bhajan") gives "Talk\nbhajan", ("","bhajan") gives "bhajan" and ("Talk","")
        // gives "Talk". Both values must be non-null, because equals is called on them.
        txtSubNotification.setText(!video.getDesc().equals("") ? video.getDesc() + (!video.getKeywords().equals("") ? "\n" + video.getKeywords() : "") : video.getKeywords());

        // Any flag other than "0" is shown as downloaded, with no trailing icon.
        if (video.getDownload_flag().equals("0")) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_download, 0);
        }

        return rowView;
    }
}
