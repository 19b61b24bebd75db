/*
 * Builds one home-list row per HomeBean: each getView call inflates a fresh row, fills in the
 * title, an optional subtitle, the time and a type icon, and tags the views with the notification
 * id and type. Rows are read by position from notifications, while ArrayAdapter counts items from
 * the list given to the constructor, so both must hold the same entries.
 */
package com.fenmelio.rkb.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmelio.rkb.R;

import java.util.ArrayList;

public class HomeListAdapter extends ArrayAdapter<HomeBean> {


    /**
     * These fields are overwritten on every getView call, so they only ever refer to the row built
     * most recently.
     */
    TextView txtNotification, txtSubNotification, textTime;
    /**
     * getView reads this list: the one given to the constructor (the adapter's own), which the
     * list fragments refill in place.
     */
    public ArrayList<HomeBean> notifications;
    ImageView imgLogo;
    private final Activity context;

    /**
     * Swaps only the list getView reads from; ArrayAdapter still takes its count from the
     * constructor's list, so a shorter list here makes getView index past its end.
     */
    public void setNotifications(ArrayList<HomeBean> notifications) {
        this.notifications = notifications;
    }

    public HomeListAdapter(Activity context, ArrayList<HomeBean> notifications) {
        super(context, R.layout.home_list_adapter, notifications);

        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();

        // convertView is ignored, so every call inflates a new row; with a null root the attach
        // flag has no effect and the layout's own root view is returned.
        View rowView = inflater.inflate(R.layout.home_list_adapter, null,
                true);

        txtNotification = (TextView) rowView.findViewById(R.id.txtNotification);
        txtSubNotification = (TextView) rowView.findViewById(R.id.txtSubNotification);
        textTime = (TextView) rowView.findViewById(R.id.textTime);
        imgLogo = (ImageView) rowView.findViewById(R.id.imgLogo);

        txtNotification.setText(notifications.get(position).getNotification_text());

        // An empty description hides the subtitle instead of leaving a blank line; a null
        // description would throw here.
        if (notifications.get(position).getNotification_desc_text().equals(""))
            txtSubNotification.setVisibility(View.GONE);
        else
            txtSubNotification.setText(notifications.get(position).getNotification_desc_text());

        // The id and type are stored on the views themselves, so whoever holds a row view can
        // recover which notification it shows.
        txtNotification.setTag(notifications.get(position).getNotification_id());
        textTime.setText(notifications.get(position).getReceived_datetime());

        imgLogo.setTag(notifications.get(position).getNotification_type());

        // Types are matched exactly and case-sensitively; any other value, such as "Audio", keeps
        // the layout's default image.
        if (notifications.get(position).getNotification_type().equals("message"))
            imgLogo.setImageResource(R.drawable.ic_action_message);
        else if (notifications.get(position).getNotification_type().equals("soham"))
            imgLogo.setImageResource(R.drawable.ic_action_soham);
        else if (notifications.get(position).getNotification_type().equals("mala"))
            imgLogo.setImageResource(R.drawable.ic_action_mala);
        else if (notifications.get(position).getNotification_type().equals("audio"))
            imgLogo.setImageResource(R.drawable.ic_action_audio);
        else if (notifications.get(position).getNotification_type().equals("video"))
            imgLogo.setImageResource(R.drawable.ic_action_video);
        else if (notifications.get(position).getNotification_type().equals("image"))
            imgLogo.setImageResource(R.drawable.ic_action_picture);
        else if (notifications.get(position).getNotification_type().equals("event"))
            imgLogo.setImageResource(R.drawable.ic_action_event);


        return rowView;
    }

}
