/*
 * Builds the pages of a ViewPager, one page for each ContainerBean in the list. The layout for a
 * page is chosen by the bean's type string: message, soham, mala, event, audio, image or video. If
 * the bean has no download datetime, a retry page is built instead. Pages that have past versions
 * in SQLiteController show an Edited label, and tapping it opens those versions in a dialog
 * through generateDialogue. Event buttons go through eventResponse and then the EventStatus task,
 * and they share the position and response fields with it. Media pages either start a
 * DownloadHelper download or open a player activity. The context is cast to ContainerActivity
 * throughout, so it must be one.
 */
package com.fenmelio.rkb.container;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.push.audio.AudioBean;
import com.fenmelio.rkb.push.audio.AudioPlayActivity;
import com.fenmelio.rkb.push.event.EventBean;
import com.fenmelio.rkb.push.image.ImageBean;
import com.fenmelio.rkb.push.image.ImageFullView;
import com.fenmelio.rkb.push.mala.MalaBean;
import com.fenmelio.rkb.push.message.MessageBean;
import com.fenmelio.rkb.push.soham.SohamBean;
import com.fenmelio.rkb.push.video.VideoBean;
import com.fenmelio.rkb.push.video.VideoPlayActivity;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.CustomProgressDialog;
import com.fenmelio.rkb.util.DownloadHelper;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.SessionManager;
import com.fenmelio.rkb.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerPagerAdapter extends PagerAdapter{
	/**
	 * Backing list for the pages. The constructor replaces it with the caller's list reference, so
	 * changes made through objects are seen by the caller and the other way round.
	 */
	ArrayList<ContainerBean> objects = new ArrayList<ContainerBean>();
	/**
	 * Fraction of the screen width used for the big thumbnail of a downloaded audio, image or
	 * video page.
	 */
	private static final double BIG_THUMB_PERCENT_SCALE_X = 0.75;
    /**
     * Width divided by this gives the big thumbnail's height. For a 1080 px wide screen, the width
     * is 1080 * 0.75 = 810 and the height is 810 / 1.77 = 457.6, cast down to 457.
     */
    private static final double BIG_THUMB_ASPECT_RATIO = 1.77;
	LayoutInflater inflater;
	Context context;
	JSONObject event_pullJson;
	/**
	 * Page index recorded by a click handler just before a download or event response begins.
	 * EventStatus.onPostExecute reads it to know which bean to replace, so the last clicked page
	 * wins.
	 */
	int position_viewpager = 0;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ProgressDialog progressDialog;
	/**
	 * Request state shared between eventResponse and the EventStatus task. event_Id and
	 * event_response are written before the task starts and read again in onPostExecute to update
	 * the database.
	 */
	String event_response = "", event_Id = "", event_pull_attributes = "", event_responseURL = "";
	SQLiteController dbController;
	private TextView textTime;


/**
 * Keeps the given context and list. The context must be a ContainerActivity, because
 * instantiateItem and EventStatus cast it to one.
 */
public ContainerPagerAdapter(Context context, ArrayList<ContainerBean> objects) {
		
	this.context = context;
	dbController = SQLiteController.getInstance(context);
	this.objects = objects;
}

@Override
public int getCount() {
	// Page count follows the list size, so the list must stay in step with what the pager has been
	// told through notifyDataSetChanged.
	return objects.size();
}

@Override
public boolean isViewFromObject(View view, Object object) {
	// instantiateItem returns the page view itself as its key object, so a reference comparison is
	// enough to match them.
	return view == object;
}

/*
 * Returning POSITION_NONE makes the pager drop and re-create every page
 * when notifyDataSetChanged() is called, so updated data is shown.
 */
@Override
public int getItemPosition(Object object)
{
  return POSITION_NONE;
}

/**
 * Inflates the page for the given position and adds it to the container, which must be a
 * ViewPager. A bean whose download datetime is an empty string gets the retry layout. Any other
 * bean is laid out by its type string. Click listeners built here capture pos_viewpager and look
 * the bean up again in objects when clicked, so they see any bean replaced after an event
 * response.
 */
@Override
public Object instantiateItem(final ViewGroup container, final int pos_viewpager) {
	View itemView = null;
	Log.e("ContainerPagerAdapter", "Instantiate:"+pos_viewpager);
	// The inflater is kept in a field because the Edited click listeners reuse it later to inflate
	// history rows.
	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	dbController = SQLiteController.getInstance(context);
	// An empty download datetime means the object's content has not been fetched yet. That case
	// goes to the retry page in the else branch at the end.
	if(!objects.get(pos_viewpager).getHomeBean().getDownloaded_object_datetime().equals("")){
		if(objects.get(pos_viewpager).getType().equals("message")){
			itemView = inflater.inflate(R.layout.message_pager_adapter, container, false);
			final MessageBean message = (MessageBean)objects.get(pos_viewpager).getObject();
			TextView textSubject = (TextView)itemView.findViewById(R.id.textSubject);
			TextView textMessage = (TextView)itemView.findViewById(R.id.textMessage);
			TextView textTime = (TextView)itemView.findViewById(R.id.textTime);
			TextView textEdited = (TextView)itemView.findViewById(R.id.textEdited);
			textSubject.setText(message.getTitle());
			textMessage.setText(message.getMessage());
			textTime.setText(message.getReceived_date());
			
			// Past versions are looked up by message id. The label is only ever made visible here
			// and never hidden, so when there is no history its visibility is whatever the layout
			// declares.
			ArrayList<MessageBean> editedMessages = dbController.pastMessageList(message.getMessage_id());
			if(editedMessages.size() != 0)
				textEdited.setVisibility(View.VISIBLE);
			textEdited.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The history is queried again at click time, using the bean currently at this
					// position, so versions saved after the page was built are included.
					ArrayList<MessageBean> editedMessages = dbController.pastMessageList(((MessageBean)objects.get(pos_viewpager).getObject()).getMessage_id());
					
					//Building View
					LinearLayout view = new LinearLayout(context);
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);
					// Each past version gets its own copy of the page layout with the Edited label
					// hidden, stacked in a vertical LinearLayout. Passing container with
					// attachToRoot false gives the row layout params without adding it to the
					// pager.
					for(int k=0;k<editedMessages.size();k++){
						View item = inflater.inflate(R.layout.message_pager_adapter, container, false);
						TextView textSubject = (TextView)item.findViewById(R.id.textSubject);
						TextView textMessage = (TextView)item.findViewById(R.id.textMessage);
						TextView textTime = (TextView)item.findViewById(R.id.textTime);
						TextView textEdited = (TextView)item.findViewById(R.id.textEdited);
						textTime.setText(editedMessages.get(k).getReceived_date());
						textEdited.setVisibility(View.GONE);
						textSubject.setText(editedMessages.get(k).getTitle());
						textMessage.setText(editedMessages.get(k).getMessage());
						view.addView(item);
					}
					generateDialogue(view);
				}
			});
		}
		else if(objects.get(pos_viewpager).getType().equals("soham")){
			itemView = inflater.inflate(R.layout.message_pager_adapter, container, false);
			final SohamBean soham = (SohamBean)objects.get(pos_viewpager).getObject();
			TextView textSubject = (TextView)itemView.findViewById(R.id.textSubject);
			TextView textMessage = (TextView)itemView.findViewById(R.id.textMessage);
			TextView textTime = (TextView)itemView.findViewById(R.id.textTime);
			TextView textEdited = (TextView)itemView.findViewById(R.id.textEdited);
			textSubject.setText(soham.getTitle());
			textMessage.setText(soham.getSoham());
			textTime.setText(soham.getReceived_date());
			
			ArrayList<SohamBean> editedSohams = dbController.pastSohamList(soham.getSoham_id());
			if(editedSohams.size() != 0)
				textEdited.setVisibility(View.VISIBLE);
			textEdited.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<SohamBean> editedSohams = dbController.pastSohamList(((SohamBean)objects.get(pos_viewpager).getObject()).getSoham_id());
					
					//Building View
					LinearLayout view = new LinearLayout(context);
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);
					for(int k=0;k<editedSohams.size();k++){
						View item = inflater.inflate(R.layout.message_pager_adapter, container, false);
						TextView textSubject = (TextView)item.findViewById(R.id.textSubject);
						TextView textMessage = (TextView)item.findViewById(R.id.textMessage);
						TextView textTime = (TextView)item.findViewById(R.id.textTime);
						TextView textEdited = (TextView)item.findViewById(R.id.textEdited);
						textTime.setText(editedSohams.get(k).getReceived_date());
						textEdited.setVisibility(View.GONE);
						textSubject.setText(editedSohams.get(k).getTitle());
						textMessage.setText(editedSohams.get(k).getSoham());
						view.addView(item);
					}
					generateDialogue(view);
				}
			});
		}
		else if(objects.get(pos_viewpager).getType().equals("mala")){
			itemView = inflater.inflate(R.layout.message_pager_adapter, container, false);
			final MalaBean mala = (MalaBean)objects.get(pos_viewpager).getObject();
			TextView textSubject = (TextView)itemView.findViewById(R.id.textSubject);
			TextView textMessage = (TextView)itemView.findViewById(R.id.textMessage);
			TextView textTime = (TextView)itemView.findViewById(R.id.textTime);
			TextView textEdited = (TextView)itemView.findViewById(R.id.textEdited);
			textSubject.setText(mala.getTitle());
			textMessage.setText(mala.getMala());
			textTime.setText(mala.getReceived_date());
			
			
			ArrayList<MalaBean> editedMalas = dbController.pastMalaList(mala.getMala_id());
			if(editedMalas.size() != 0)
				textEdited.setVisibility(View.VISIBLE);
			textEdited.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<MalaBean> editedMalas = dbController.pastMalaList(((MalaBean)objects.get(pos_viewpager).getObject()).getMala_id());
					
					//Building View
					LinearLayout view = new LinearLayout(context);
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);
					for(int k=0;k<editedMalas.size();k++){
						View item = inflater.inflate(R.layout.message_pager_adapter, container, false);
						TextView textSubject = (TextView)item.findViewById(R.id.textSubject);
						TextView textMessage = (TextView)item.findViewById(R.id.textMessage);
						TextView textTime = (TextView)item.findViewById(R.id.textTime);
						TextView textEdited = (TextView)item.findViewById(R.id.textEdited);
						textTime.setText(editedMalas.get(k).getReceived_date());
						textEdited.setVisibility(View.GONE);
						textSubject.setText(editedMalas.get(k).getTitle());
						textMessage.setText(editedMalas.get(k).getMala());
						view.addView(item);
					}
					generateDialogue(view);
				}
			});
		}
		else if(objects.get(pos_viewpager).getType().equals("event")){
			
			// Event pages show the title, notes, venue, date and time, and the received time, plus
			// the three response buttons.
			itemView = inflater.inflate(R.layout.event_pager_adapter, container, false);
			final EventBean event = (EventBean)objects.get(pos_viewpager).getObject();
			
			TextView textTitle = (TextView)itemView.findViewById(R.id.textName);
			TextView textNotes = (TextView)itemView.findViewById(R.id.textNotes);
			TextView textVenue = (TextView)itemView.findViewById(R.id.textVenue);
			TextView textDate = (TextView)itemView.findViewById(R.id.textDate);
			TextView textTime = (TextView)itemView.findViewById(R.id.textTime);
			TextView textRecTime = (TextView)itemView.findViewById(R.id.textRecTime);
			TextView textEdited = (TextView)itemView.findViewById(R.id.textEdited);
			
			// Stays null if the date string fails to parse. In that case eventTime below stays 0
			// as well.
			Date startDate = null;
			
			ArrayList<EventBean> editedEvent = dbController.pastEventList(event.getEvent_id());
			if(editedEvent.size() != 0)
				textEdited.setVisibility(View.VISIBLE);
			textEdited.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<EventBean> editedEvent = dbController.pastEventList(((EventBean)objects.get(pos_viewpager).getObject()).getEvent_id());
						//Building View
					LinearLayout view = new LinearLayout(context);
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);
					for(int k=0;k<editedEvent.size();k++){
						View item = inflater.inflate(R.layout.event_pager_adapter, container, false);
						TextView textTitle = (TextView)item.findViewById(R.id.textName);
						TextView textNotes = (TextView)item.findViewById(R.id.textNotes);
						TextView textVenue = (TextView)item.findViewById(R.id.textVenue);
						TextView textDate = (TextView)item.findViewById(R.id.textDate);
						TextView textTime = (TextView)item.findViewById(R.id.textTime);
						TextView textRecTime = (TextView)item.findViewById(R.id.textRecTime);
						TextView textEdited = (TextView)item.findViewById(R.id.textEdited);
						// History rows reuse the event layout, so the response buttons are hidden
						// here to keep them from sending a response from inside the dialog.
						Button btnJoin = (Button)item.findViewById(R.id.btnJoin);
						Button btnDecline = (Button)item.findViewById(R.id.btnDecline);
						Button btnMaybe = (Button)item.findViewById(R.id.btnMaybe);
						textEdited.setVisibility(View.GONE);
						btnJoin.setVisibility(View.GONE);
						btnDecline.setVisibility(View.GONE);
						btnMaybe.setVisibility(View.GONE);
						textTitle.setText(editedEvent.get(k).getName());
						// An empty description or venue hides that line in the history row instead
						// of showing a blank line.
						if(editedEvent.get(k).getDesc().equals(""))
						textNotes.setVisibility(View.GONE);
						else
						textNotes.setText(editedEvent.get(k).getDesc());
						if(editedEvent.get(k).getVenue().equals(""))
						textVenue.setVisibility(View.GONE);
						else
						textVenue.setText(editedEvent.get(k).getVenue());
						try {
							Date startDate = null;
							// The stored date_time must match yyyy-MM-dd HH:mm:ss. It is shown
							// again as dd-MMM-yyyy for the date, and with a 12-hour clock for the
							// time, so a stored time of 18:30:00 shows as 06:30 PM.
							startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(editedEvent.get(k).getDate_time().toString());
							Log.i("Date format "+startDate.getTime(), startDate+"");
							SimpleDateFormat format1=new SimpleDateFormat("dd-MMM-yyyy");
							textDate.setText(format1.format(startDate.getTime()));
							SimpleDateFormat format2=new SimpleDateFormat("hh:mm a");
							textTime.setText(format2.format(startDate.getTime()));
							
						} catch (ParseException e) {
							e.printStackTrace();
							ClientLog.writeLog(context, "ContainerPagerAdapter: "+e.getMessage());
						}
						textRecTime.setText(editedEvent.get(k).getReceived_date());
						view.addView(item);
					}
					generateDialogue(view);
				}
			});
		
			Button btnJoin = (Button)itemView.findViewById(R.id.btnJoin);
			Button btnDecline = (Button)itemView.findViewById(R.id.btnDecline);
			Button btnMaybe = (Button)itemView.findViewById(R.id.btnMaybe);
		
			textTitle.setText(event.getName());
			textNotes.setText(event.getDesc());
			textVenue.setText(event.getVenue());
			btnDecline.setText(event.getNo_name());
			btnJoin.setText(event.getYes_name());
			btnMaybe.setText(event.getMaybe_name());
			textRecTime.setText(event.getReceived_date());
			
			// The event's start time in epoch milliseconds. If parsing fails it stays 0, so the
			// past-event check below hides the buttons.
			long eventTime = 0;
			
			try {

				startDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(event.getDate_time().toString());
				Log.i("Date format "+startDate.getTime(), startDate+"");
				eventTime = startDate.getTime();
				SimpleDateFormat format1=new SimpleDateFormat("dd-MMM-yyyy");
				textDate.setText(format1.format(startDate.getTime()));
				SimpleDateFormat format2=new SimpleDateFormat("hh:mm a");
				textTime.setText(format2.format(startDate.getTime()));
				
				
			} catch (ParseException e) {
				e.printStackTrace();
				ClientLog.writeLog(context, "ContainerPagerAdapter: "+e.getMessage());
			}
		
			// Disables the button for the answer already on record, so the same response cannot be
			// sent twice. The other two stay enabled so the answer can be changed.
			if(event.getUser_response().equals("yes"))		//when response already set to YES by first button click
			{
				btnJoin.setEnabled(false);
			}
			if(event.getUser_response().equals("no"))
			{
				btnDecline.setEnabled(false);
			}
			if(event.getUser_response().equals("maybe"))
			{
				btnMaybe.setEnabled(false);
			}
			
			btnJoin.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					// The position and response are stored in fields before the request starts,
					// because EventStatus.onPostExecute reads them to update the right bean.
					position_viewpager = pos_viewpager;
					event_response = "yes";
					eventResponse(event_response,(((EventBean)objects.get(pos_viewpager).getObject()).getEvent_id()));
					
				}
			});
			
			btnDecline.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					position_viewpager= pos_viewpager;
					event_response = "no";
					// Decline and Maybe use the event captured when the page was built, while Join
					// reads the bean at this position again. Both yield an event id for the same
					// list slot.
					eventResponse(event_response,event.getEvent_id());
				
				}
			});
			
			btnMaybe.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					
					position_viewpager = pos_viewpager;
					event_response = "maybe";
					eventResponse(event_response,event.getEvent_id());
					
				}
			});
			
			// Events whose start time is earlier than now cannot be answered, so all three buttons
			// are removed.
			if(eventTime < Calendar.getInstance().getTimeInMillis()){
				btnJoin.setVisibility(View.GONE);
				btnDecline.setVisibility(View.GONE);
				btnMaybe.setVisibility(View.GONE);
			}
			
			//Logic for showing edit icon
			if(event.getUpdated().equals("1"))
				textTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_edit, 0);
			else
				textTitle.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
			
		}
		else if(objects.get(pos_viewpager).getType().equals("audio")){
			// Audio pages show the title, description and received time. A downloaded file may
			// also show its embedded cover art as a large image.
			itemView = inflater.inflate(R.layout.audio_pager_adapter, container, false);
			final AudioBean audio = (AudioBean)objects.get(pos_viewpager).getObject();
			TextView textView = (TextView)itemView.findViewById(R.id.audioTitle);
			ImageView audioThumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
			ImageView logoBig_audio = (ImageView)itemView.findViewById(R.id.logoBig_audio);
			TextView textTime = (TextView)itemView.findViewById(R.id.textTime);
			TextView txtDesc = (TextView)itemView.findViewById(R.id.txtDesc);
			TextView textEdited = (TextView)itemView.findViewById(R.id.textEdited);
			
			ArrayList<AudioBean> editedAudios = dbController.pastAudioList(audio.getAudio_id());
			if(editedAudios.size() != 0)
				textEdited.setVisibility(View.VISIBLE);
			textEdited.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<AudioBean> editedAudios = dbController.pastAudioList(((AudioBean)objects.get(pos_viewpager).getObject()).getAudio_id());
					
						//Building View
					LinearLayout view = new LinearLayout(context);
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);
					for(int k=0;k<editedAudios.size();k++){
						View item = inflater.inflate(R.layout.audio_pager_adapter, container, false);
						TextView textView = (TextView)item.findViewById(R.id.audioTitle);
						ImageView audioThumbnail = (ImageView)item.findViewById(R.id.thumbnail);
						TextView textTime = (TextView)item.findViewById(R.id.textTime);
						TextView txtDesc = (TextView)item.findViewById(R.id.txtDesc);
						TextView textEdited = (TextView)item.findViewById(R.id.textEdited);
						textView.setText(editedAudios.get(k).getTitle());
						txtDesc.setText(editedAudios.get(k).getDesc());
						audioThumbnail.setVisibility(View.GONE);
						textTime.setText(editedAudios.get(k).getReceived_date());
						textEdited.setVisibility(View.GONE);
						view.addView(item);
					}
					generateDialogue(view);
				}
			});
			
			Log.i("pos in view video",pos_viewpager+"");
			textView.setText(audio.getTitle());
			// The audio id is stored as a tag on both clickable views. The click handlers read it
			// back and pass it to AudioPlayActivity as audioPosition.
			textView.setTag(audio.getAudio_id());
			logoBig_audio.setTag(audio.getAudio_id());
			textTime.setText(audio.getReceived_date());
			txtDesc.setText(audio.getDesc());
			final ProgressBar pb = (ProgressBar)itemView.findViewById(R.id.downloadProgress);
			// A download flag of "1" means the file is expected on local storage. Its path is the
			// app's external files directory plus rkb/audios plus the last segment of the URL, so
			// a URL ending in talk.mp3 maps to rkb/audios/talk.mp3 there.
			if(audio.getDownload_flag().equals("1")){
				
				String name = new File(audio.getUrl()).getName();
				String storage_audio_path = context.getExternalFilesDir(null)+File.separator+"rkb"+File.separator+"audios"+File.separator+name;
				Log.i("storage_audio_path", storage_audio_path);
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		        byte[] rawArt = null;
		        Bitmap art = null;
		        BitmapFactory.Options bfo=new BitmapFactory.Options();
		        Uri uri = Uri.parse(storage_audio_path);
		        // Any failure while reading the file is logged and leaves rawArt null. The page
		        // then keeps its small thumbnail and shows no big image.
		        try{mmr.setDataSource(context, uri);
		        rawArt = mmr.getEmbeddedPicture();
		        mmr.release();
		        } catch(Exception e){
		        	ClientLog.writeLog(context, "ContainerPagerAdapter: "+e.getMessage());
		        	e.printStackTrace();}
		        
		        // Only files with embedded art switch to the big image. It is sized from the
		        // screen width using the two scale constants and centred horizontally, and the
		        // small thumbnail is hidden.
		        if(rawArt != null)
		        {
		        	art = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
		            audioThumbnail.setImageBitmap(art);	
		            
		            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					Point point = new Point();
					display.getSize(point);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (point.x * BIG_THUMB_PERCENT_SCALE_X), (int) ((point.x * BIG_THUMB_PERCENT_SCALE_X)/BIG_THUMB_ASPECT_RATIO));
					params.gravity = Gravity.CENTER_HORIZONTAL;
					logoBig_audio.setLayoutParams(params);
					logoBig_audio.setImageBitmap(art);
					logoBig_audio.setImageBitmap(art);
					logoBig_audio.setVisibility(View.VISIBLE);
					audioThumbnail.setVisibility(View.GONE);
		        } 
				
			}
			else{
				// Not downloaded: ContainerActivity reports whether this URL is downloading. If it
				// is, the progress bar shows and the download icon is removed. If not, the
				// download icon shows to invite a tap.
				if(((ContainerActivity)context).isDownloading(audio.getUrl())){
					pb.setVisibility(View.VISIBLE);
					textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				}else{
					textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_download, 0);
					pb.setVisibility(View.INVISIBLE);
				}
				
			}
			// The big image only appears for a downloaded file, so a tap here always plays. The
			// ContainerActivity is finished after starting the player, and back_position and type
			// are passed along so the player can bring the user back to this page.
			logoBig_audio.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("tag value",v.getTag().toString());
					Intent intent = new Intent(context, AudioPlayActivity.class);
                    Log.i("audio id on list item click", v.getTag().toString());
                    intent.putExtra("from", "ContainerActivity");
                    intent.putExtra("back_position", pos_viewpager+"");
                    intent.putExtra("type", ContainerActivity.type);
                    intent.putExtra("audioPosition", v.getTag().toString());
                    context.startActivity(intent);
                    ((ContainerActivity)context).finish();
				}
			});
			
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AudioBean audio = (AudioBean)objects.get(pos_viewpager).getObject();
					position_viewpager = pos_viewpager;
					// A download flag of "0" starts a download unless the progress bar is already
					// showing, and only when the device is online. Any other flag value plays the
					// audio, using the id in the title's tag.
					if(((AudioBean)objects.get(pos_viewpager).getObject()).getDownload_flag().equals("0")){
						if(pb.getVisibility() != View.VISIBLE){
							if(Util.isInternetOn(context)){
								String audio_url = audio.getUrl();
								Log.i("audio url before download", audio_url);
								DownloadHelper.attachmentRetry(context, audio_url, audio.getAudio_id(), "audio");
							}else
								Util.showToast(context, "No Internet connectivity", Toast.LENGTH_SHORT).show();
						}
						
					}
					else{
						Log.i("tag value",v.getTag().toString());
						Intent intent = new Intent(context, AudioPlayActivity.class);
	                    Log.i("audio id on list item click", v.getTag().toString());
	                    intent.putExtra("from", "ContainerActivity");
	                    intent.putExtra("back_position", pos_viewpager+"");
	                    intent.putExtra("type", ContainerActivity.type);
	                    intent.putExtra("audioPosition", v.getTag().toString());
	                    context.startActivity(intent);
	                    ((ContainerActivity)context).finish();
					}
				}
			});
		}
		
		else if(objects.get(pos_viewpager).getType().equals("image")){
			// Image pages use the same download and open pattern as audio. Both the row layout and
			// the big image open ImageFullView once the image is downloaded.
			itemView = inflater.inflate(R.layout.image_pager_adapter, container, false);
			final ImageBean image = (ImageBean)objects.get(pos_viewpager).getObject();
			final TextView textView = (TextView)itemView.findViewById(R.id.imageTitle);
			ImageView imageView = (ImageView)itemView.findViewById(R.id.thumbnail);
			TextView textTime = (TextView)itemView.findViewById(R.id.textTime);
			TextView txtDesc = (TextView)itemView.findViewById(R.id.txtDesc);
			TextView textEdited = (TextView)itemView.findViewById(R.id.textEdited);
			RelativeLayout ll_image = (RelativeLayout)itemView.findViewById(R.id.ll_image);
			final ImageView logoBig = (ImageView)itemView.findViewById(R.id.logoBig_image);
			
			ArrayList<ImageBean> editedImages = dbController.pastImageList(image.getImage_id());
			if(editedImages.size() != 0)
				textEdited.setVisibility(View.VISIBLE);
			textEdited.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<ImageBean> editedImages = dbController.pastImageList(((ImageBean)objects.get(pos_viewpager).getObject()).getImage_id());
					
						//Building View
					LinearLayout view = new LinearLayout(context);
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);
					for(int k=0;k<editedImages.size();k++){
						View item = inflater.inflate(R.layout.image_pager_adapter, container, false);
						TextView textView = (TextView)item.findViewById(R.id.imageTitle);
						ImageView imageView = (ImageView)item.findViewById(R.id.thumbnail);
						TextView textTime = (TextView)item.findViewById(R.id.textTime);
						TextView txtDesc = (TextView)item.findViewById(R.id.txtDesc);
						TextView textEdited = (TextView)item.findViewById(R.id.textEdited);
						textView.setText(editedImages.get(k).getImage_name());
						txtDesc.setText(editedImages.get(k).getDesc());
						imageView.setVisibility(View.GONE);
						textTime.setText(editedImages.get(k).getReceived_datetime());
						textEdited.setVisibility(View.GONE);
						view.addView(item);
					}
					generateDialogue(view);
				}
			});
			
			textView.setText(image.getImage_name());
			textView.setTag(image.getImage_id());
			textTime.setText(image.getReceived_datetime());
			txtDesc.setText(image.getDesc());
			
			
			final ProgressBar pb = (ProgressBar)itemView.findViewById(R.id.downloadProgress);
			logoBig.setTag(image.getImage_id());
			
			// A download flag of "0" means the image is not on local storage yet. The progress bar
			// or the download icon then reflects whether ContainerActivity is fetching its URL.
			if(image.getDownload_flag().equals("0"))
			{
				if(((ContainerActivity)context).isDownloading(image.getImage_url())){
					pb.setVisibility(View.VISIBLE);
					textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0,0, 0);
				}
				else{
					pb.setVisibility(View.INVISIBLE);
					textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_action_download, 0);
				}
			}
			else
			{
				// Downloaded images are read from the app's external files directory under
				// rkb/images, using the last segment of the image URL as the file name.
				String storage_file_path = context.getExternalFilesDir(null)+File.separator+"rkb"+File.separator+"images"+File.separator;
				BitmapFactory.Options op = new BitmapFactory.Options();
				// An inSampleSize of 2 decodes at half the width and half the height, a quarter of
				// the pixels. A 2000x1500 file becomes a 1000x750 bitmap, which keeps page memory
				// down.
				op.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(storage_file_path+(new File(image.getImage_url())).getName(),op);
				imageView.setImageBitmap(bm);
				
				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				Point point = new Point();
				display.getSize(point);
				// Same screen-based sizing as the audio art. The big image replaces the small
				// thumbnail.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (point.x * BIG_THUMB_PERCENT_SCALE_X), (int) ((point.x * BIG_THUMB_PERCENT_SCALE_X)/BIG_THUMB_ASPECT_RATIO));
				params.gravity = Gravity.CENTER_HORIZONTAL;
				logoBig.setLayoutParams(params);
				logoBig.setImageBitmap(bm);
				logoBig.setImageBitmap(bm);
				logoBig.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
			}
			// The title view is found inside the tapped layout so its tag, the image id, can be
			// passed to ImageFullView as position. The bean is read again so its current download
			// flag decides between opening the image and downloading it.
			ll_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					View v = view.findViewById(R.id.imageTitle);
					ImageBean image = (ImageBean)objects.get(pos_viewpager).getObject();
					position_viewpager = pos_viewpager;
					if(!image.getDownload_flag().equals("0"))
					{
						Intent intent = new Intent(context, ImageFullView.class);
						intent.putExtra("position", v.getTag().toString());
	                    intent.putExtra("from", "ContainerActivity");
	                    intent.putExtra("back_position", pos_viewpager+"");
	                    intent.putExtra("type", ContainerActivity.type);
	                    context.startActivity(intent);
	                    ((ContainerActivity)context).finish();
					}
					else
					{
						if(pb.getVisibility() != View.VISIBLE){
							if(Util.isInternetOn(context)){
								String image_url = image.getImage_url();
								Log.i("image url before download", image_url);
								DownloadHelper.attachmentRetry(context, image_url, image.getImage_id(), "image");
							}else
								Util.showToast(context, "No Internet connectivity", Toast.LENGTH_SHORT).show();
						}						
					}
				}
			});
			// Behaves the same as the layout click. This view's own tag holds the image id, so no
			// lookup is needed.
			logoBig.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageBean image = (ImageBean)objects.get(pos_viewpager).getObject();
					position_viewpager = pos_viewpager;
					if(!image.getDownload_flag().equals("0"))
					{
						Intent intent = new Intent(context, ImageFullView.class);
						intent.putExtra("position", v.getTag().toString());
	                    intent.putExtra("from", "ContainerActivity");
	                    intent.putExtra("back_position", pos_viewpager+"");
	                    intent.putExtra("type", ContainerActivity.type);
	                    context.startActivity(intent);
	                    ((ContainerActivity)context).finish();
					}
					else
					{
						if(pb.getVisibility() != View.VISIBLE){
							if(Util.isInternetOn(context)){
								String image_url = image.getImage_url();
								Log.i("image url before download", image_url);
								DownloadHelper.attachmentRetry(context, image_url, image.getImage_id(), "image");
							}else
								Util.showToast(context, "No Internet connectivity", Toast.LENGTH_SHORT).show();
						}						
					}
				}
			});		
		}
		
		else if(objects.get(pos_viewpager).getType().equals("video")){
			// Video pages follow the same pattern. The thumbnail comes from the stored video file,
			// and playback happens in VideoPlayActivity.
			itemView = inflater.inflate(R.layout.video_pager_adapter, container, false);
			final VideoBean video = (VideoBean)objects.get(pos_viewpager).getObject();
			
			TextView textView = (TextView)itemView.findViewById(R.id.videoTitle);
			TextView txtDesc = (TextView)itemView.findViewById(R.id.txtDesc);
			ImageView videoThumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
			ImageView logoBig_video = (ImageView)itemView.findViewById(R.id.logoBig_video);
			TextView textTime = (TextView)itemView.findViewById(R.id.textTime);
			TextView textEdited = (TextView)itemView.findViewById(R.id.textEdited);
			
			ArrayList<VideoBean> editedVideos = dbController.pastVideoList(video.getVideo_id());
			if(editedVideos.size() != 0)
				textEdited.setVisibility(View.VISIBLE);
			textEdited.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<VideoBean> editedVideos = dbController.pastVideoList(((VideoBean)objects.get(pos_viewpager).getObject()).getVideo_id());
					
						//Building View
					LinearLayout view = new LinearLayout(context);
		        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);
					for(int k=0;k<editedVideos.size();k++){
						View item = inflater.inflate(R.layout.video_pager_adapter, container, false);
						TextView textView = (TextView)item.findViewById(R.id.videoTitle);
						TextView txtDesc = (TextView)item.findViewById(R.id.txtDesc);
						ImageView videoThumbnail = (ImageView)item.findViewById(R.id.thumbnail);
						TextView textTime = (TextView)item.findViewById(R.id.textTime);
						TextView textEdited = (TextView)item.findViewById(R.id.textEdited);
						textView.setText(editedVideos.get(k).getVideo_title());
						txtDesc.setText(editedVideos.get(k).getDesc());
						videoThumbnail.setVisibility(View.GONE);
						textTime.setText(editedVideos.get(k).getReceived_datetime());
						textEdited.setVisibility(View.GONE);
						view.addView(item);
					}
					generateDialogue(view);
				}
			});
			Log.i("pos in view video",pos_viewpager+"");
			textView.setText(video.getVideo_title());
			textView.setTag(video.getVideo_id());
			textTime.setText(video.getReceived_datetime());
			txtDesc.setText(video.getDesc());
			
			
			final ProgressBar pb = (ProgressBar)itemView.findViewById(R.id.downloadProgress);
			// A download flag of "0" shows either the progress bar or the download icon, depending
			// on whether ContainerActivity is fetching the video URL.
			if(video.getDownload_flag().equals("0")){
				if(((ContainerActivity)context).isDownloading(video.getVideo_url())){
					pb.setVisibility(View.VISIBLE);
					textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
				}
				else{
					pb.setVisibility(View.INVISIBLE);
					textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_action_download, 0);
				}
			}
			else{
				Log.i("video store in sd", video.getVideo_storePath());
				Bitmap bmThumbnail;
				// Builds a micro-kind thumbnail from the stored file path. If no frame can be
				// extracted the bitmap is null, and the big view is still made visible.
				bmThumbnail = ThumbnailUtils.createVideoThumbnail(video.getVideo_storePath(),
						MediaStore.Video.Thumbnails.MICRO_KIND);
				Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				Point point = new Point();
				display.getSize(point);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (point.x * BIG_THUMB_PERCENT_SCALE_X), (int) ((point.x * BIG_THUMB_PERCENT_SCALE_X)/BIG_THUMB_ASPECT_RATIO));
				params.gravity = Gravity.CENTER_HORIZONTAL;
				logoBig_video.setLayoutParams(params);
				logoBig_video.setImageBitmap(bmThumbnail);
				logoBig_video.setImageBitmap(bmThumbnail);
				logoBig_video.setVisibility(View.VISIBLE);
				videoThumbnail.setVisibility(View.GONE);
			}
			
			logoBig_video.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// VideoPlayActivity receives only the file name, the last path segment of
						// the video URL, rather than a full path.
						File file = new File(video.getVideo_url());
						String video_filename = file.getName();
						Intent intent = new Intent(context, VideoPlayActivity.class);
						intent.putExtra("video_filename", video_filename);
						intent.putExtra("from", "ContainerActivity");
						intent.putExtra("type", ContainerActivity.type);
						intent.putExtra("back_position", pos_viewpager+"");
						context.startActivity(intent);
	                    ((ContainerActivity)context).finish();
	
					}
				});
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					VideoBean video = (VideoBean)objects.get(pos_viewpager).getObject();
					position_viewpager = pos_viewpager;
					// A downloaded video plays and the ContainerActivity is finished. Otherwise a
					// download starts, provided one is not already in progress and the device is
					// online.
					if(!video.getDownload_flag().equals("0")){
						File file = new File(video.getVideo_url());
						String video_filename = file.getName();
						Intent intent = new Intent(context, VideoPlayActivity.class);
						intent.putExtra("video_filename", video_filename);
						intent.putExtra("from", "ContainerActivity");
						intent.putExtra("type", ContainerActivity.type);
						intent.putExtra("back_position", pos_viewpager+"");
						context.startActivity(intent);
	                    ((ContainerActivity)context).finish();
					}else{
						if(pb.getVisibility() != View.VISIBLE){
							if(Util.isInternetOn(context)){
								String video_url = video.getVideo_url();
								Log.i("video url before download", video_url);
								DownloadHelper.attachmentRetry(context, video_url, video.getVideo_id(), "video");
							}else
								Util.showToast(context, "No Internet connectivity", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		
		else
		{
			// Any other type string only logs, which leaves itemView null.
			Log.i("This is an error","This is an error");
		}
	}
	else{
		//Show retry here
		itemView = inflater.inflate(R.layout.retry_object_download, container, false);
		TextView tv = (TextView)itemView.findViewById(R.id.textSubject);
		tv.setText(objects.get(pos_viewpager).getHomeBean().getNotification_text());
		Button btnRetry = (Button)itemView.findViewById(R.id.button1);
		ProgressBar pb = (ProgressBar)itemView.findViewById(R.id.progressBar1);
		Log.e("ContainerPagerADap", ((ContainerActivity)context).isDownloading(objects.get(pos_viewpager).getHomeBean().getObject_url())+"");
		if(((ContainerActivity)context).isDownloading(objects.get(pos_viewpager).getHomeBean().getObject_url())){
			pb.setVisibility(View.VISIBLE);
			btnRetry.setVisibility(View.INVISIBLE);
		}else{
			btnRetry.setVisibility(View.VISIBLE);
			pb.setVisibility(View.INVISIBLE);
		}
		btnRetry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry fetches the object again by its URL and home id. The page is not changed
				// here, so the spinner only appears once the pager rebuilds this page.
				DownloadHelper.fetchContent(context, objects.get(pos_viewpager).getHomeBean().getObject_url(), objects.get(pos_viewpager).getHomeBean().getId());
			}
		});
	}
	((ViewPager) container).addView(itemView);
	// The inflated view doubles as the key object that isViewFromObject compares and destroyItem
	// removes.
	return itemView;
}

/**
 * Sends an event response when the device is online, otherwise shows a toast. The database
 * supplies a JSON template for this response and event, and the URL to post it to. The user's
 * email from SessionManager is added as user_id, and the stored registration_id as device_id,
 * defaulting to an empty string. The request then runs on EventStatus.
 */
public void eventResponse(String response, String event_id){
	
		if(Util.isInternetOn(context))
		{
			dbController = SQLiteController.getInstance(context);
			event_response = response;
			event_Id = event_id;
			// The template must be a valid JSON object text. If it is not, the JSONException below
			// is logged and no request is sent.
			event_pull_attributes = dbController.getResponsePull(response, event_Id);
			event_responseURL = dbController.getResponseURL(event_Id);
			
			SessionManager session = new SessionManager(context);
			HashMap<String, String> user_email = session.getEmailDetails();
			String username = user_email.get("email");
			
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        editor = prefs.edit();
	        
	        try {
				event_pullJson = new JSONObject(event_pull_attributes);
				event_pullJson.put("user_id",username);
				event_pullJson.put("device_id",prefs.getString("registration_id",""));
				
				Log.e("pull json fill:",event_pullJson.toString());		
				Log.e("response url before execute:", event_responseURL);
				// The fields set above are read later by EventStatus on the UI thread in
				// onPostExecute, so they must stay set until that task finishes.
				new EventStatus().execute(event_responseURL);
			} catch (JSONException e) {
				ClientLog.writeLog(context, "ContainerPagerAdapter: "+e.getMessage());
				e.printStackTrace();
			}
		}
		else
			Util.showToast(context.getApplicationContext(), "No Internet connectivity", Toast.LENGTH_SHORT).show();
}

@Override
public void destroyItem(ViewGroup container, int position, Object object) {
	((ViewPager) container).removeView((View) object);
}

/**
 * Posts the event response in the background and applies the result on the UI thread.
 * doInBackground always returns null. The parsed reply is handed over through the jObj field
 * instead, which stays null on any network or parse failure.
 */
private class EventStatus extends AsyncTask<String, Void, JSONObject> {

	String Content;
	JSONObject jObj;

	String data = "";
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The progress dialog is stored in the adapter field so that onPostExecute can dismiss it.
		progressDialog = CustomProgressDialog.init(context);
		progressDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... urls) {
		try {
			
			// The body is a single form field, response, holding the URL-encoded JSON. Because
			// data starts empty, the body begins with an ampersand. For example, {"a":1} is sent
			// as &response=%7B%22a%22%3A1%7D.
			data += "&" + URLEncoder.encode("response", "UTF-8") + "="
					+  URLEncoder.encode(event_pullJson.toString(), "UTF-8");

			Log.e(data, "data of version update");
			URL url = new URL(urls[0]);
			Log.e(url.toString(), "URLmsg");
			URLConnection conn = url.openConnection();
			// Enabling output makes an HTTP connection send the written data as a POST body.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(
					conn.getOutputStream());
			wr.write(data);
			Log.e(data, "user");
			wr.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = "";
			Log.e("hi", "hi");
			// Reply lines are joined without separators before being parsed as one JSON object.
			while ((line = reader.readLine()) != null) {
				Log.e(line, "LINE");
				sb.append(line + "");
			}

			wr.close();
			reader.close();
			Content = sb.toString();
			Log.e(Content, "Content");

			jObj = new JSONObject(Content);
			Log.e("jObj", jObj.toString());
			
		} catch (Exception e) {
			// Any exception, including a reply that is not JSON, is only logged, and jObj stays
			// null for onPostExecute.
			ClientLog.writeLog(context, "ContainerPagerAdapter: "+e.getMessage());
		}

		return null;
	}

	@Override
	protected void onPostExecute(JSONObject result) {

			super.onPostExecute(result);
			
			// The dialog is dismissed first, so every outcome below ends the busy state.
			progressDialog.dismiss();
			dbController = SQLiteController.getInstance(context);
		
			if(jObj != null)
			{	
				// Success is a substring test over the whole reply text, so "success" anywhere in
				// a key or value counts. For example, {"status":"success"} passes.
				if(jObj.toString().contains("success")){
					
					// Saves the response locally and swaps in a freshly loaded event bean at the
					// clicked position. notifyDataSetChanged makes the pager rebuild every page,
					// because getItemPosition returns POSITION_NONE. The list and position are
					// then passed back to ContainerActivity.
					dbController.updateEvent(event_Id, event_response);
					
					objects.get(position_viewpager).setObject(dbController.event(event_Id));
					notifyDataSetChanged();					//calling the adapter method						
					((ContainerActivity)context).updatePager(objects, position_viewpager);		//to pass the updated ArrayList object back to ContainerActivity
				}
				else{
					// The server answered, but without "success". An error alert is shown, and the
					// local response and bean are left unchanged.
					AlertDialog.Builder alertD = new AlertDialog.Builder(context);
					alertD.setTitle("Error");		
					alertD.setMessage("Some error occurred while sending your event response. Please try again later!");
					ClientLog.writeLog(context, "ContainerPagerAdapter: Some error occurred while sending event response");
					alertD.setPositiveButton("Ok",
				            new DialogInterface.OnClickListener() {
				                public void onClick(DialogInterface dialog, int which) {
				                }
				            });		
					
					alertD.show();
				}
			}
			else
			{
				// No parsed reply, because the request or the JSON parse failed. The same error
				// alert is shown and logged.
				AlertDialog.Builder alertD = new AlertDialog.Builder(context);
				alertD.setTitle("Error");		
				alertD.setMessage("Some error occurred while sending your event response. Please try again later!");
				ClientLog.writeLog(context, "ContainerPagerAdapter: Some error occurred while sending event response");
				alertD.setPositiveButton("Ok",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                }
			            });		
				
				alertD.show();
			}	
	}
}

/**
 * Shows the given view in an Edited Content alert dialog. The view is wrapped in a ScrollView, so
 * a long history can scroll. A ScrollView takes only one direct child, which is why callers pass a
 * single vertical LinearLayout holding all rows. The Ok button has an empty listener and only
 * closes the dialog.
 */
public void generateDialogue(View subView) {
	LinearLayout view = new LinearLayout(context);
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	view.setOrientation(LinearLayout.VERTICAL);
	view.setLayoutParams(params);
	ScrollView sv = new ScrollView(context);
	sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	sv.addView(subView);
	view.addView(sv);
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setTitle("Edited Content");
	builder.setView(view);
	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
		}
	});
	builder.show();
}
}
