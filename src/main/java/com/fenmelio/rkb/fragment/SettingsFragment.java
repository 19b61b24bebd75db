/*
 * Builds the settings screen: a profile tab, shown only to users not signed in through Facebook,
 * and a general tab with notification, vibration, log upload, license and store links.
 * Notification choices go straight into the default shared preferences under "notificationtone"
 * and "vibration". Profile values are loaded from SessionManager and posted to the update-profile
 * URL by UpdateProfileOperation. On submit, a password equal to the stored one uploads at once,
 * while a changed password must first be re-typed in generateDialogue. The email, password, name
 * and language fields carry values from the click handlers to the background task, and they are
 * written back to the session only when the server reports success.
 */
package com.fenmelio.rkb.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmelio.rkb.AboutUsActivity;
import com.fenmelio.rkb.ContactUs;
import com.fenmelio.rkb.LicenseActivity;
import com.fenmelio.rkb.R;
import com.fenmelio.rkb.util.ClientLog;
import com.fenmelio.rkb.util.CustomProgressDialog;
import com.fenmelio.rkb.util.SessionManager;
import com.fenmelio.rkb.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

public class SettingsFragment extends Fragment 
{
	/**
	 * Created in UpdateProfileOperation.onPreExecute and dismissed in its onPostExecute, so each
	 * run replaces the previous instance.
	 */
	ProgressDialog progressDialog;

	ImageView imgLogo;
	EditText editName;
	EditText editEmail;
	EditText editPassword;
	TextView textName;
	TextView textEmail;
	TextView textPass;
	TextView textSelectLanguage;
	Button btnSubmit;
	TextView txtOtherApps;
	TextView txtContactUs;
	TextView txtRateus;
	TextView txtAboutUs;
	TextView txtUploadClientLog;
	TextView txtLicense;

	TextView txtNotificationTone;
	Switch switchNotificationSound;
	Switch switchNotificationVibration;
	LinearLayout llNotificationSound;

	/**
	 * Filled from the session in onCreateView, overwritten by the submit handler (name, password,
	 * language) and read by UpdateProfileOperation.doInBackground to build the request body.
	 */
	String email;
	String password;
	String language;
	String name;
	SessionManager session;
	/**
	 * The endpoint URL from resources, passed as the only argument to every
	 * UpdateProfileOperation.execute call.
	 */
	String updateProfile;
	String confirmPassword;
	AlertDialog alertDialog;
	TabHost tabHost;
	/**
	 * Read from the "facebookuser" preference; when true, the profile tab and fields are hidden
	 * and the update sends an empty password.
	 */
	boolean facebooklogin = false;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Parallel lists: toneName.get(k) is the title of the tone whose URI string is toneUri.get(k).
	 * Both are rebuilt from the RingtoneManager cursor each time.
	 */
	ArrayList<String> toneName= new ArrayList<String>();
	ArrayList<String> toneUri= new ArrayList<String>();

	/**
	 * The tone being previewed in the picker; it is stopped before a new one plays and when OK or
	 * Cancel is pressed.
	 */
	Ringtone ringtone;

	/**
	 * Set to the stored preference when the picker opens, replaced on each item tap, and saved
	 * only when OK is pressed.
	 */
	String selectedTone;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View rootview = inflater.inflate(R.layout.fragment_settings, container, false);

		updateProfile = getString(R.string.updateProfile);
		session = new SessionManager(getActivity());
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		tabHost = (TabHost) rootview.findViewById(R.id.tabhost);
		tabHost.setup();
		TabSpec specs = tabHost.newTabSpec("Profile");

		//check if fb user logged in
		facebooklogin = prefs.getBoolean("facebookuser", false);

		// Only non-Facebook users get the Profile tab, so for Facebook users General is the sole
		// and first tab.
		if(facebooklogin == false)
		{
			specs.setContent(R.id.tabProfile);
			specs.setIndicator("Profile");
			tabHost.addTab(specs);
		}

		specs = tabHost.newTabSpec("General");
		specs.setContent(R.id.tabGeneral);
		specs.setIndicator("General");
		tabHost.addTab(specs);		

		TabWidget widget = tabHost.getTabWidget();
		// Indicator children have an android.R.id.title view and dividers do not, so only real
		// tabs receive the selector background.
		for(int i = 0; i < widget.getChildCount(); i++) 
		{
			View v = widget.getChildAt(i);

			// Look for the title view to ensure this is an indicator and not a divider.
			TextView tv = (TextView)v.findViewById(android.R.id.title);
			if(tv == null) 
			{
				continue;
			}
			v.setBackgroundResource(R.drawable.tab_selector);
		}


		imgLogo = (ImageView) rootview.findViewById(R.id.imageViewRegister);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

		// The logo is scaled to 200x200 first because getRoundedRectBitmap masks a fixed 200x200
		// area with a circle of radius 100.
		Bitmap resized = Bitmap.createScaledBitmap(bm, 200, 200, true);
		Bitmap conv_bm = getRoundedRectBitmap(resized, 200);
		imgLogo.setImageBitmap(conv_bm);

		editName = (EditText) rootview.findViewById(R.id.editName);
		editEmail = (EditText) rootview.findViewById(R.id.editEmail);
		editPassword = (EditText) rootview.findViewById(R.id.editPassword);

		textName = (TextView) rootview.findViewById(R.id.textName);
		textEmail = (TextView) rootview.findViewById(R.id.textEmail);
		textPass = (TextView) rootview.findViewById(R.id.textPassword);
		textSelectLanguage = (TextView) rootview.findViewById(R.id.textSelectLanguage);
		txtUploadClientLog = (TextView) rootview.findViewById(R.id.txtUploadClientLog);
		txtLicense = (TextView) rootview.findViewById(R.id.txtLicense);
		
		txtLicense.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), LicenseActivity.class));
			}
		});
		
		// The same preference is read again to hide every profile label and input, in addition to
		// leaving out the Profile tab.
		facebooklogin = prefs.getBoolean("facebookuser", false);
		if(facebooklogin)
		{
			textName.setVisibility(View.GONE);
			textEmail.setVisibility(View.GONE);
			textPass.setVisibility(View.GONE);
			textSelectLanguage.setVisibility(View.GONE);
			editName.setVisibility(View.GONE);
			editEmail.setVisibility(View.GONE);
			editPassword.setVisibility(View.GONE);
		}
		
		txtUploadClientLog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				ClientLog.uploadLogFiles(getActivity());
				
			}
		});

		btnSubmit = (Button) rootview.findViewById(R.id.Submit);	

		// Session values prefill the form, and the stored "pass" is later compared against the
		// typed password on submit.
		HashMap<String, String> getEmail = session.getEmailDetails();
		email = getEmail.get("email");
		password = getEmail.get("pass");

		HashMap<String, String> user = session.getNameDetails();
		name = user.get("name");

		HashMap<String, String> lang = session.getLangDetails();
		language = lang.get("lang");

		textName.setTypeface(null, Typeface.BOLD);
		textEmail.setTypeface(null, Typeface.BOLD);
		textPass.setTypeface(null, Typeface.BOLD);
		textSelectLanguage.setTypeface(null, Typeface.BOLD);

		editEmail.setText(email);
		editName.setText(name);
		editPassword.setText(password);

		switchNotificationSound = (Switch) rootview.findViewById(R.id.switchNotificationSound);
		switchNotificationVibration = (Switch) rootview.findViewById(R.id.switchNotificationVibration);
		llNotificationSound = (LinearLayout)  rootview.findViewById(R.id.llNotificationSound);
		txtNotificationTone = (TextView) rootview.findViewById(R.id.txtNotificationTone);
		txtOtherApps = (TextView) rootview.findViewById(R.id.txtOtherApps);
		txtContactUs = (TextView) rootview.findViewById(R.id.txtContactUs);
		txtRateus = (TextView) rootview.findViewById(R.id.txtRateus);
		txtAboutUs = (TextView) rootview.findViewById(R.id.txtAboutUs);

		// "Default" stands for the system default tone, the literal string "null" means sound is
		// off, and anything else is a tone URI built as in the loop below. A missing "vibration"
		// key counts as on.
		String soundPath = prefs.getString("notificationtone", "Default");
		boolean vibrate = prefs.getBoolean("vibration", true);		

		switchNotificationVibration.setChecked(vibrate);

		toneName.clear();
		toneUri.clear();

		// This first cursor pass only fills the lists, so the stored URI can be shown by its
		// title.
		RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
		ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor mCustomCursor = ringtoneManager.getCursor();

		while (mCustomCursor.moveToNext()) 
		{
			String notificationTitle = mCustomCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
			toneName.add(notificationTitle);

			String notificationUri = mCustomCursor.getString(RingtoneManager.URI_COLUMN_INDEX)+ "/" + 
					mCustomCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
			toneUri.add(notificationUri);

			Log.e("Title " + notificationTitle, "URI " + notificationUri);                
		}

		// "Default" and "null" are shown as the raw words. A stored URI is mapped to its title,
		// and an unmatched one (index -1) is shown as the URI itself.
		if(soundPath.equals("Default") || soundPath.equals("null"))
		{
			txtNotificationTone.setText(soundPath);
		}
		else
		{
			int toneIndex = toneUri.indexOf(soundPath);
			// a tone no longer installed is shown as stored
			txtNotificationTone.setText(toneIndex >= 0 ? toneName.get(toneIndex) : soundPath);	
		}

		// Sound off hides the tone row. The switch is only unchecked here, so its checked state
		// otherwise comes from the layout.
		if(soundPath.equals("null"))
		{
			switchNotificationSound.setChecked(false);
			llNotificationSound.setVisibility(View.GONE);
		}

		// Toggling resets the stored tone to "Default" or "null", so a custom tone is lost
		// whenever sound is switched off and on again.
		switchNotificationSound.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{				
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				if(arg1) // the toggle is enabled
				{
					llNotificationSound.setVisibility(View.VISIBLE);

					editor.putString("notificationtone", "Default");
					editor.commit();

					txtNotificationTone.setText("Default");
				} 
				else //false
				{
					llNotificationSound.setVisibility(View.GONE);

					editor.putString("notificationtone", "null");
					editor.commit();

					txtNotificationTone.setText("null");
				}		
			}
		});

		llNotificationSound.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View arg0) 
			{	
				// The lists are rebuilt on every open so the dialog reflects the tones installed
				// now. items is taken from toneName after this rebuild.
				toneName.clear();
				toneUri.clear();

				RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
				ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
				Cursor mCustomCursor = ringtoneManager.getCursor();

				while (mCustomCursor.moveToNext()) 
				{
					String notificationTitle = mCustomCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
					toneName.add(notificationTitle);

					String notificationUri = mCustomCursor.getString(RingtoneManager.URI_COLUMN_INDEX)+ "/" + 
							mCustomCursor.getString(RingtoneManager.ID_COLUMN_INDEX);
					toneUri.add(notificationUri);

					Log.e("Title " + notificationTitle, "URI " + notificationUri);                
				}

				if(toneName.size() > 0)
				{
					final CharSequence[] items = toneName.toArray(new CharSequence[toneName.size()]);

					String soundPath = prefs.getString("notificationtone", "Default");

					selectedTone = soundPath;

					// Chooses the preselected row. "null" preselects row 0. "Default" looks up the
					// system default notification URI and a custom tone looks up its own URI;
					// either can give -1, which leaves no row checked.
					int i = 0;

					if(soundPath.equals("null"))
					{
						i  = 0;
					}
					else if(soundPath.equals("Default"))
					{
						// The default URI here is compared as a plain string, so it matches only
						// when it has exactly the same form as the cursor's base/id entries.
						i = toneUri.indexOf(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
					}
					else
					{
						i = toneUri.indexOf(soundPath);
					}
					
					Log.e("value of index : " + soundPath, i + " " + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Select notification tone");
					builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int item) 
						{							
							// The title is mapped back through toneName.indexOf, so when two tones
							// share a title, both rows resolve to the first one's URI.
							selectedTone = toneUri.get(toneName.indexOf(items[item]));

							Log.e("selected tone name: ", selectedTone);

							try 
							{
								if(!selectedTone.equals("null"))
								{
									// Any running preview is stopped before the new tone plays, so
									// only one preview sounds at a time.
									if (ringtone != null && ringtone.isPlaying()) 
									{
										ringtone.stop();
									}

									ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(selectedTone));
									ringtone.play();
								}
							}
							catch (Exception e) 
							{
								// A failure to get or play the preview is only logged; the
								// selection itself has already been recorded in selectedTone.
								ClientLog.writeLog(getActivity(), "SettingsFragment: " + e.getMessage());
							}						
						}
					});

					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int id) 
						{
							Log.e("value of id in yes click", ""+ id);	

							if (ringtone != null && ringtone.isPlaying()) 
							{
								ringtone.stop();
							}	

							// Saves whatever selectedTone holds. If no row was tapped, that is the
							// preference value read when the dialog opened, including "Default" or
							// "null".
							editor.putString("notificationtone", selectedTone);
							editor.commit();

							// "Default" is not in the tone list; show it as is
							int selectedIndex = toneUri.indexOf(selectedTone);
							txtNotificationTone.setText(selectedIndex >= 0 ? toneName.get(selectedIndex) : selectedTone);
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							if (ringtone != null && ringtone.isPlaying()) 
							{
								ringtone.stop();
							}				      													           
						}
					});
					
					// The dialog is not cancelable, so Back or an outside touch cannot close it,
					// and any preview is always stopped through OK or Cancel.
					AlertDialog alert = builder.create();
					alert.show();
					alert.setCancelable(false);
					alert.setCanceledOnTouchOutside(false);
				}
				else
				{
					// Reached when the cursor returned no notification tones; no dialog is shown
					// and the preference is left unchanged.
					Util.showToast(getActivity(), "No tones available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		switchNotificationVibration.setOnCheckedChangeListener(new OnCheckedChangeListener() 
		{				
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) 
			{
				// Stored immediately on each toggle; there is no separate save step for vibration.
				editor.putBoolean("vibration", arg1);
				editor.commit();
			}
		});


		txtContactUs.setOnClickListener(new OnClickListener() 
		{				
			@Override
			public void onClick(View arg0) 
			{
				Intent intent =  new Intent(getActivity(), ContactUs.class);
				startActivity(intent);
			}
		});

		txtRateus.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{	
				// Opens the store page for this app's own package name; an ACTION_VIEW intent with
				// no handler would make startActivity throw.
				Uri marketUri = Uri.parse("market://details?id=" + getActivity().getPackageName());

				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);

			}
		});

		txtAboutUs.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(intent);
			}
		});

		txtOtherApps.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Opens a store search for the publisher's apps, using the same ACTION_VIEW
				// pattern as the rate link.
				Uri marketUri = Uri.parse("market://search?q=pub:Sample Publisher Co.");

				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				startActivity(marketIntent);
			}
		});

		btnSubmit.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{ 
				// Facebook users skip validation and the password check. The task then sends the
				// session's email and name, with language forced to "English".
				if(facebooklogin)
				{
					language = "English";

					if(Util.isInternetOn(getActivity()))
					{
						Log.e("connect","connect");
						new UpdateProfileOperation().execute(updateProfile);
					}

					else
					{
						Util.showToast(getActivity().getApplicationContext(), "No Internet connectivity", Toast.LENGTH_SHORT).show();							
					}	
					
				}
				else
				{
					// Fields are copied before validation, so a rejected submit still leaves the
					// new name and password in the fields the task later sends.
					name = editName.getText().toString();
					password = editPassword.getText().toString();

					language = "English";

					// Checks run in order and stop at the first failure. The trimmed password must
					// be 8 to 12 characters long: 7 fails with "<= 7", 13 fails with ">= 13", and
					// "abc12345" (8) passes.
					if (editName.getText().toString().trim().length()==0)
					{
						editName.setError("This field can not be blank");
					}

					else if (editPassword.getText().toString().trim().length()==0)
					{
						editPassword.setError("This field can not be blank");
					}

					else if(editPassword.getText().toString().trim().length() <= 7 || editPassword.getText().toString().trim().length() >= 13)
					{
						editPassword.setError("Password length should be 8-12 character");
					}

					else 
					{

						if(Util.isInternetOn(getActivity()))
						{
							Log.e("connect", "connect");

							// An unchanged password uploads directly. Any difference opens the
							// confirm dialog, which compares against the password field set above.
							String passwordCheck = session.getEmailDetails().get("pass"); 

							Log.e("passwordCheck", String.valueOf(passwordCheck.equals(editPassword.getText().toString())));

							if(passwordCheck.equals(editPassword.getText().toString()))
							{
								new UpdateProfileOperation().execute(updateProfile);
							}
							else
							{
								generateDialogue();
							}	
						}

						else
						{
							Util.showToast(getActivity(), "No Internet connectivity", Toast.LENGTH_SHORT).show();							
						}						

					}
				}
			}
		});


		return rootview;
	}


	/**
	 * Returns a chooser limited to apps that handle a mailto SENDTO intent, with each candidate
	 * getting its own copy of source pinned to that app's package.
	 */
	public Intent createEmailOnlyChooserIntent(Intent source, CharSequence chooserTitle) 
	{
		Stack<Intent> intents = new Stack<Intent>();

		Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@mail.example", null));
		List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(i, 0);

		for (ResolveInfo ri : activities) 
		{
			Intent target = new Intent(source);
			target.setPackage(ri.activityInfo.packageName);
			intents.add(target);
		}

		Intent chooserIntent;

		if (!intents.isEmpty()) 
		{
			// The first copy becomes the chooser's main target and the rest are passed as initial
			// intents. With three mail apps, one becomes the target and two become extras.
			chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
		} 
		else 
		{
			// With no mail handler found, the chooser falls back to the unrestricted source
			// intent.
			chooserIntent = Intent.createChooser(source, chooserTitle);
		}

		return chooserIntent;
	}


	/**
	 * Draws the image into a new 200x200 ARGB bitmap clipped to a circle. Returns null if a
	 * NullPointerException or OutOfMemoryError is raised, and callers receive that null as is.
	 */
	public static Bitmap getRoundedRectBitmap(Bitmap bitmap, int pixels) 
	{
		Bitmap result = null;
		try{

			result = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);

			int color = 0xff000000;
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, 400, 400);

			paint.setAntiAlias(true);
			// The canvas is cleared to fully transparent, so everything outside the circle stays
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// An opaque circle centred at (100,100) with radius 100 fills the whole 200x200 square
			// edge to edge.
			canvas.drawCircle(100, 100, 100, paint);
			// SRC_IN keeps the source pixels only where the destination, the circle, is opaque, so
			// the logo's corners are cut away.
			paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

		}catch(NullPointerException e){

		}catch(java.lang.OutOfMemoryError e){

		}
		return result;
	}


	/**
	 * Asks the user to re-type a changed password. A match starts the update, while a mismatch or
	 * Cancel reloads the saved session values into the form.
	 */
	public void generateDialogue()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		input.setSingleLine(false);
		input.setGravity(Gravity.TOP | Gravity.LEFT);
		input.setHorizontalScrollBarEnabled(false);
		input.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Password input type together with the transformation method keeps the typed text masked.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.setVerticalScrollBarEnabled(true);
		input.setLines(2);
		input.setTextSize(20);

		builder.setTitle("Confirm Password");
		builder.setView(input);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				confirmPassword = input.getText().toString();

				// password holds the value taken from editPassword at submit, so this checks the
				// two entries against each other, not against the stored password.
				if(password.equals(confirmPassword))
				{
					new UpdateProfileOperation().execute(updateProfile);
				}
				else
				{
					AlertDialog.Builder alertD = new Builder(getActivity());
					alertD.setTitle("Update Profile");
					alertD.setMessage("Passwords do not match.");
					alertD.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{

							// After a mismatch, all four fields and the form are reset to the
							// saved session values, discarding the unsaved edits.
							HashMap<String, String> getEmail = session.getEmailDetails();
							email = getEmail.get("email");
							password = getEmail.get("pass");

							HashMap<String, String> user = session.getNameDetails();
							name = user.get("name");

							HashMap<String, String> lang = session.getLangDetails();
							language = lang.get("lang");

							editEmail.setText(email);
							editName.setText(name);
							editPassword.setText(password);
						}
					});

					alertD.show();

				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which)
			{ 
				// Canceled.
				HashMap<String, String> getEmail = session.getEmailDetails();
				email = getEmail.get("email");
				password = getEmail.get("pass");

				HashMap<String, String> user = session.getNameDetails();
				name = user.get("name");

				HashMap<String, String> lang = session.getLangDetails();
				language = lang.get("lang");

				editEmail.setText(email);
				editName.setText(name);
				editPassword.setText(password);
			}
		});
		builder.show();
	}


	/**
	 * Posts the profile in the background. Because a new instance is made for each submit, data
	 * starts empty every time.
	 */
	private class UpdateProfileOperation extends AsyncTask<String, Void, JSONObject> 
	{
		JSONObject jObj;
		String Content;

		String data = "";

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			progressDialog = CustomProgressDialog.init(getActivity());
			progressDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... urls) 
		{
			try
			{
				data += "&" + URLEncoder.encode("username", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(email), "UTF-8");

				if(facebooklogin)
				{
					// Facebook accounts send the password key with an empty value.
					data += "&" + URLEncoder.encode("password", "UTF-8") + "=";
				}
				else
				{
					data += "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(password), "UTF-8");
				}

				// String.valueOf turns a null field into the text "null", which is then sent as a
				// value rather than causing an exception.
				data += "&" + URLEncoder.encode("language", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(language), "UTF-8");
				data += "&" + URLEncoder.encode("name", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(name), "UTF-8");

				URL url = new URL(urls[0]);
				Log.e(url.toString(), "URLmsg");

				URLConnection conn = url.openConnection();
				// Enabling output makes the connection send the written body as the request, which
				// for HTTP means a POST.
				conn.setDoOutput(true);

				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write( data );
				wr.flush();

				// Get the server response 

				BufferedReader  reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder  sb = new StringBuilder();

				Log.e("hi", "hi");
				String line = null;

				// Read Server Response
				while((line = reader.readLine()) != null)
				{
					// Append server response in string
					Log.e(line, "LINE");
					// Lines are joined with no separator, so the reply is parsed as one continuous
					// JSON text.
					sb.append(line + "");					
				}

				wr.close();
				reader.close();
				Content = sb.toString();
				Log.e(Content, "Content");	

				jObj = new JSONObject(Content);            
				Log.e("jObj", jObj.toString());

			}
			catch(Exception ex)
			{
				ClientLog.writeLog(getActivity(), "SettingsFragment: " + ex.getMessage());
			}
			// The result is always null; the outcome travels to onPostExecute through the jObj
			// field.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) 
		{
			super.onPostExecute(result);

			// Dismissed first, so the spinner closes on every outcome, including unmatched
			// replies.
			progressDialog.dismiss();

			if(jObj != null)
			{
				// The outcome is found by searching the whole JSON text for fixed phrases. A reply
				// that matches none of them shows nothing.
				if(jObj.toString().contains("User Details Updated"))
				{
					// The session is updated before the activity check, so the new values are kept
					// even if the screen was closed while the request ran.
					session.createEmailSession(email, password);
					session.createLangSession(language);
					session.createNameSession(name);

					// the session is kept also when the user has left this screen, with nothing
					// to show the outcome on
					if (getActivity() == null)
						return;
					ClientLog.writeLog(getActivity(), "SettingsFragment: " + "Profile updated successfully");

					Util.showToast(getActivity(), "Profile Updated Successfully", Toast.LENGTH_LONG).show();

				}

				else if(jObj.toString().contains("User Details Not Updated"))
				{
					if (getActivity() == null)
						return;
					ClientLog.writeLog(getActivity(), "SettingsFragment: " + "Profile Update Failed");

					Util.showToast(getActivity(), "Profile Update Failed", Toast.LENGTH_LONG).show();							

				}

				else if(jObj.toString().contains("User Does Not Exist"))
				{
					if (getActivity() == null)
						return;
					ClientLog.writeLog(getActivity(), "SettingsFragment: " + "User Does Not Exist");

					Util.showToast(getActivity(), "User Does Not Exist", Toast.LENGTH_LONG).show();							

				}
			}

			else
			{
				// Without an activity there is no context for the dialog, so the error is neither
				// shown nor logged.
				if (getActivity() == null)
					return;
				AlertDialog.Builder alertD = new Builder(getActivity());
				alertD.setTitle("Error");
				alertD.setMessage("Some error occurred while updating profile. Please try again later!");

				ClientLog.writeLog(getActivity(), "SettingsFragment: " + "Some error occurred while updating profile");

				alertD.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which){}
				});

				alertD.show();

			}
		}

	}
}
