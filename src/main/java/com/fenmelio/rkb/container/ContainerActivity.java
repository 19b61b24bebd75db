/*
 * Shows notifications stored in the local SQLite database as swipeable pages, one page per
 * notification, and marks each page read when it is shown. generateDataList builds the page list
 * from the database and ContainerPagerAdapter renders it. On each page selection the code records
 * the read time, reports the read to the server and starts a pending download. While the activity
 * is resumed, a local broadcast receiver refreshes one page after a download or rebuilds the whole
 * list, and a bound DownloadService answers whether a URL is downloading. Up and Back open
 * MainActivity or TabViewActivity with the type and the id of the last shown item.
 */
package com.fenmelio.rkb.container;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;

import com.fenmelio.rkb.R;
import com.fenmelio.rkb.home.HomeBean;
import com.fenmelio.rkb.navigationdrawer.MainActivity;
import com.fenmelio.rkb.tabnavigation.TabViewActivity;
import com.fenmelio.rkb.util.DownloadHelper;
import com.fenmelio.rkb.util.DownloadService;
import com.fenmelio.rkb.util.SQLiteController;
import com.fenmelio.rkb.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContainerActivity extends Activity{
	ContainerPagerAdapter adapter;
	ViewPager viewPager;
	SQLiteController dbController;
	/**
	 * A value of "home" loads every notification ordered by received time; any other value loads
	 * only that type, in alphabetical order. The field is static, so all instances share it.
	 */
	static String type="home";
	/**
	 * After generateDataList, index i here matches index i in objects, so one page index serves
	 * both lists.
	 */
	ArrayList<HomeBean>filteredList;
	int pos;
	/**
	 * Index of the current page, kept as a string and parsed on each use. onPageSelected, both
	 * updateListView methods and generateDataList rewrite it.
	 */
	String position="0";
	private String[] objectTypeTitles;
	ArrayList<ContainerBean>objects=new ArrayList<ContainerBean>();
	/**
	 * Id sent back to the list screen: the row id when type is "home", otherwise the
	 * notification_id.
	 */
	int return_object_id=0;
	/**
	 * Row id of the shown item, or "0" until one is chosen. generateDataList uses it to find that
	 * item's new index after a reload.
	 */
	String filtered_list_selected_id="0";
	/**
	 * Set on resume and on every broadcast. The next page selection clears it and rebuilds the
	 * list before it uses the page index.
	 */
	private AtomicBoolean hasListBeenUpdated;
	private BroadcastReceiver updateReceiver;
	
	DownloadService mService;
	/**
	 * True only between onServiceConnected and a disconnect or onStop. isDownloading checks it
	 * before it touches mService.
	 */
	boolean mBound=false;
	/**
	 * Records that bindService returned true, so onStop calls unbindService only in that case.
	 */
	boolean mBinding=false;
	@Override
	protected void onStart(){
	    super.onStart();
	    Intent intent = new Intent(this, DownloadService.class);
	    mBinding=bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}
	@Override
	protected void onStop(){
	    super.onStop();
	    // Releases the binding also when the connection never came up or was lost.
	    if(mBinding){ unbindService(mConnection);mBinding=false; }
	    mBound=false;
	}
	private ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service){
	    	DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
	    	mService = binder.getService();
	        mBound=true;
	        // Tells the activity's own receiver, if it is registered, to run a full list reload
	        // once the service is available.
	        Intent i = new Intent("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
	        i.putExtra("activity", "ContainerActivity");
	        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
	    }
	    public void onServiceDisconnected(ComponentName arg0) {
	    	mBound=false;
	    }
	};
	/**
	 * Returns false while the service is not bound, whatever the URL.
	 */
	public boolean isDownloading(String url){
		if(mBound){
			return mService.isDownloading(url);
		}else{
			return false;
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        if(hasListBeenUpdated==null){ hasListBeenUpdated=new AtomicBoolean(false);}
        Util.setDefaultFont(this, "MONOSPACE","fonts/oswald_regular.ttf");
        dbController=SQLiteController.getInstance(this);
        viewPager=(ViewPager)findViewById(R.id.pager);
        // The "position" extra must parse as an index inside filteredList; without the extra, the
        // first item is shown.
        if(getIntent().getStringExtra("position")!=null){position=getIntent().getStringExtra("position");}
        type=(getIntent().getStringExtra("type")!=null)?getIntent().getStringExtra("type"):"home";
        objectTypeTitles=getResources().getStringArray(R.array.object_types);
        // Must run before the adapter is built and before filteredList is indexed. Here
        // filtered_list_selected_id is still "0", so the position from the intent is kept.
        generateDataList();
        adapter=new ContainerPagerAdapter(this, objects);
        // An empty read time means unread. The time is written to the database and copied into the
        // in-memory row, so later selections of this page skip the update.
        if(filteredList.get(Integer.parseInt(position)).getRead_datetime().equals("")){
            dbController.updateNotificationReadTime(filteredList.get(Integer.parseInt(position)).getNotification_id(), filteredList.get(Integer.parseInt(position)).getNotification_type());
            filteredList.get(Integer.parseInt(position)).setRead_datetime(dbController.getDateTime(Calendar.getInstance()));
        }
        // A flag of "0" means the read has not been reported, so the server is notified with
        // "read".
        if(filteredList.get(Integer.parseInt(position)).getRead_upload_flag().equals("0")){
            Util.notifyServer(ContainerActivity.this, filteredList.get(Integer.parseInt(position)).getNotification_id(), filteredList.get(Integer.parseInt(position)).getNotification_type(), "read");
        }
        getActionBar().setTitle(getTitleString(Integer.parseInt(position)));
        // shows the Up button that onOptionsItemSelected answers
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Example: for type "home" and row id "42", both return_object_id and
        // filtered_list_selected_id come from "42". For other types the returned id is the
        // notification_id.
        if(type.equals("home")){return_object_id=Integer.parseInt(filteredList.get(Integer.parseInt(position)).getId());filtered_list_selected_id=filteredList.get(Integer.parseInt(position)).getId();}
        else{return_object_id=Integer.parseInt(filteredList.get(Integer.parseInt(position)).getNotification_id());filtered_list_selected_id=filteredList.get(Integer.parseInt(position)).getId();}
        // The listener is attached before setAdapter and setCurrentItem, so any selection they
        // cause already goes through it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrolled(int arg0, float arg1, int arg2){}
            @Override
            public void onPageSelected(int arg0){
                Log.e("page change", arg0+"");
                // getAndSet(false) clears the flag, so the rebuild runs once per resume or
                // broadcast. Direction example: with position "3" and arg0 4 the swipe is "right".
                if(hasListBeenUpdated.getAndSet(false)){
                    updateListView(objects.get(arg0).getHomeBean().getId(),arg0,(Integer.parseInt(position)<arg0)?"right":"left");
                    // arg0 indexed the old list: go on with the page updateListView chose in the new one.
                    arg0=Integer.parseInt(position);
                }
                getActionBar().setTitle(getTitleString(arg0));
                if(filteredList.get(arg0).getRead_datetime().equals("")){
                    dbController.updateNotificationReadTime(filteredList.get(arg0).getNotification_id(), filteredList.get(arg0).getNotification_type());
                    filteredList.get(arg0).setRead_datetime(dbController.getDateTime(Calendar.getInstance()));
                }
                if(filteredList.get(arg0).getRead_upload_flag().equals("0")){
                    Util.notifyServer(getApplicationContext(), filteredList.get(arg0).getNotification_id(), filteredList.get(arg0).getNotification_type(), "read");
                }
                // An empty download time means the content is not stored yet, so a fetch is
                // started for its URL and row id.
                if(filteredList.get(arg0).getDownloaded_object_datetime().equals("")){
                    DownloadHelper.fetchContent(getApplicationContext(),filteredList.get(arg0).getObject_url(),filteredList.get(arg0).getId());
                }
                if(type.equals("home")){return_object_id=Integer.parseInt(filteredList.get(arg0).getId());filtered_list_selected_id=filteredList.get(arg0).getId();}
                else{return_object_id=Integer.parseInt(filteredList.get(arg0).getNotification_id());filtered_list_selected_id=filteredList.get(arg0).getId();}
                // Stored so the next selection can compare indexes to find the swipe direction.
                position=String.valueOf(arg0);
            }
            public void onPageScrollStateChanged(int arg0){}
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(Integer.parseInt(position));
        // The start page's download is requested here directly, in the same way as its read state
        // above.
        if(filteredList.get(Integer.parseInt(position)).getDownloaded_object_datetime().equals("")){
            DownloadHelper.fetchContent(getApplicationContext(),filteredList.get(Integer.parseInt(position)).getObject_url(),filteredList.get(Integer.parseInt(position)).getId());
        }
    }
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case android.R.id.home:
				Intent intent;
				// When the tab_view resource is "0", MainActivity is opened, otherwise
				// TabViewActivity. Both get the type as NotificationMessage and return_object_id
				// as a string ID.
				if(getString(R.string.tab_view).equals("0")){
					intent=new Intent(this, MainActivity.class);
					intent.putExtra("NotificationMessage",this.type);
					intent.putExtra("ID",return_object_id+"");
					startActivity(intent);
					finish();
				}else{
					intent=new Intent(this, TabViewActivity.class);
					intent.putExtra("NotificationMessage",this.type);
					intent.putExtra("ID",return_object_id+"");
					startActivity(intent);
					finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onBackPressed(){
		// Back leads to the same screen and the same extras as the Up button.
		super.onBackPressed();
		Intent intent;
		if(getString(R.string.tab_view).equals("0")){
			intent=new Intent(this, MainActivity.class);
			intent.putExtra("NotificationMessage",this.type);
			intent.putExtra("ID",return_object_id+"");
			startActivity(intent);
			finish();
		}else{
			intent=new Intent(this, TabViewActivity.class);
			intent.putExtra("NotificationMessage",this.type);
			intent.putExtra("ID",return_object_id+"");
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Swaps in a new list and a new adapter, then jumps to pos. pos must be a valid index in l.
	 */
	public void updatePager(ArrayList<ContainerBean>l,int pos){
        objects=l;
        adapter=new ContainerPagerAdapter(this, objects);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
    } 
	/**
	 * Maps notification_type to R.array.object_types in this order: soham 0, mala 1, event 2,
	 * message 3, audio 4, image 5, video 6. A null list, a null or empty type, or an unknown type
	 * gives "". The array needs at least seven entries.
	 */
	public String getTitleString(int index){
		String title="";
		if(filteredList!=null){
			if(filteredList.get(index).getNotification_type()!=null&&!filteredList.get(index).getNotification_type().equals("")){
				if(filteredList.get(index).getNotification_type().equals("soham")){title=objectTypeTitles[0];}
				else if (filteredList.get(index).getNotification_type().equals("mala")){title=objectTypeTitles[1];}
				else if (filteredList.get(index).getNotification_type().equals("event")){title=objectTypeTitles[2];}
				else if (filteredList.get(index).getNotification_type().equals("message")){title=objectTypeTitles[3];}
				else if (filteredList.get(index).getNotification_type().equals("audio")){title=objectTypeTitles[4];}
				else if (filteredList.get(index).getNotification_type().equals("image")){title=objectTypeTitles[5];}
				else if (filteredList.get(index).getNotification_type().equals("video")){title=objectTypeTitles[6];}
			}
		}
		return title;
	}
	@Override
	public void onResume(){
		super.onResume();
		// Set on every resume, so the first swipe after returning rebuilds the list from the
		// database.
		hasListBeenUpdated.set(true);
		IntentFilter filter=new IntentFilter("com.fenmelio.rkb.UPDATE_MAINACTIVITY");
		updateReceiver=new BroadcastReceiver(){
			@Override
            public void onReceive(Context context,Intent intent){
				hasListBeenUpdated.set(true);
				dbController=SQLiteController.getInstance(context);
				// A DownloadService broadcast with a notification_id refreshes only the page whose
				// row id matches. It reloads that row, then the typed object for the page's type,
				// then tells the adapter. The loop stops at the first match; with no match nothing
				// changes.
				if(intent.getStringExtra("activity")!=null&&intent.getStringExtra("activity").equals("DownloadService")){
					if(intent.getStringExtra("notification_id")!=null){
						int update_id=Integer.parseInt(intent.getStringExtra("notification_id"));
						for(int t=0;t<objects.size();t++){
							if(objects.get(t).getHomeBean().getId().equals(String.valueOf(update_id))){
								Object o=null;
								objects.get(t).setHomeBean(dbController.notification(String.valueOf(update_id)));
								if(objects.get(t).type.equals("message")){
									o=dbController.message(objects.get(t).getHomeBean().getNotification_id());
								}else if(objects.get(t).type.equals("event")){
									o=dbController.event(objects.get(t).getHomeBean().getNotification_id());
								}else if(objects.get(t).type.equals("soham")){
									o=dbController.soham(objects.get(t).getHomeBean().getNotification_id());
								}else if(objects.get(t).type.equals("mala")){
									o=dbController.mala(objects.get(t).getHomeBean().getNotification_id());
								}else if(objects.get(t).type.equals("audio")){
									o=dbController.audio(objects.get(t).getHomeBean().getNotification_id());
								}else if(objects.get(t).type.equals("image")){
									o=dbController.image(objects.get(t).getHomeBean().getNotification_id());
								}else if(objects.get(t).type.equals("video")){
									o=dbController.video(objects.get(t).getHomeBean().getNotification_id());
								}
								objects.get(t).setObject(o);
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}else if(intent.getStringExtra("activity")!=null&&intent.getStringExtra("activity").equals("ContainerActivity")){
					updateListView();
				}
			    // Every broadcast, whichever branch it took, cancels the notification with id
			    // Util.MY_NOTIFICATION_ID.
			    NotificationManager mNotificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			    mNotificationManager.cancel(Util.MY_NOTIFICATION_ID);
            }
		};
		// A new receiver is made on each resume and removed in onPause, so broadcasts are handled
		// only while the activity is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
	}
	/**
	 * Refills the adapter's own list in place. generateDataList has already moved position to the
	 * selected item's new index, so the pager jumps there without animation.
	 */
	private void updateListView(){
        generateDataList();
        adapter.objects.clear();
        adapter.objects.addAll(objects);
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(Integer.parseInt(position), false);
    }
    private void updateListView(String notification_id,int pos,String direction){
        // Stays 0 unless the item is found or one of the fallbacks below applies.
        int targetPosition=0;
        boolean deleated=true;
        generateDataList();
        adapter.objects.clear();
        adapter.objects.addAll(objects);
        adapter.notifyDataSetChanged();
        for (int t=0;t<objects.size();t++){
            if(objects.get(t).getHomeBean().getId().equals(notification_id)){
                targetPosition=t;
                deleated=false;
                break;
            }
        }
        // the selected item is gone from the list: stay next to where it was, following the swipe direction
        if(deleated){
            // Right swipe to pos 4: with 6 items the target is 4, with 4 items it is 3, with fewer
            // items it stays 0. Left swipe: pos 0 gives 0, pos 2 gives 1.
            if(direction.equals("right")){
                if(objects.size()>pos){
                    targetPosition=pos;
                }else if(objects.size()==pos){
                    targetPosition=pos-1;
                }
            }else if(direction.equals("left")){
                if(pos==0){
                    targetPosition=pos;
                }else{
                    targetPosition=pos-1;
                }
            }
        }
        // Written back so the caller's onPageSelected goes on with the page chosen here.
        position=String.valueOf(targetPosition);
        viewPager.setCurrentItem(targetPosition, false);
    }
	@Override
	public void onPause(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		super.onPause();
	}
	protected void generateDataList(){
        // A new list, not the adapter's. Callers must pass it on through addAll or a new adapter.
        objects=new ArrayList<ContainerBean>();
        if(type.equals("home")){
            filteredList=dbController.notificationList("home", "receivedTime");
        }else{
            filteredList=dbController.notificationList(type, "alphabetical");
        }
		for (int i=0;i<filteredList.size();i++){
			// Once an item is chosen, position follows it to its index in the reloaded list. If
			// the item is gone, position stays as it was.
			if(!filtered_list_selected_id.equals("0")){
				if(filtered_list_selected_id.equals(filteredList.get(i).getId())){
					position=String.valueOf(i);
				}
			}
			Object o=null;
			// The typed details are looked up by notification_type. Any type not listed here
			// leaves the page object null.
			if(filteredList.get(i).getNotification_type().equals("message")){
				o=dbController.message(filteredList.get(i).getNotification_id());
			}else if(filteredList.get(i).getNotification_type().equals("event")){
				o=dbController.event(filteredList.get(i).getNotification_id());
			}else if(filteredList.get(i).getNotification_type().equals("soham")){
				o=dbController.soham(filteredList.get(i).getNotification_id());
			}else if(filteredList.get(i).getNotification_type().equals("mala")){
				o=dbController.mala(filteredList.get(i).getNotification_id());
			}else if(filteredList.get(i).getNotification_type().equals("audio")){
				o=dbController.audio(filteredList.get(i).getNotification_id());
			}else if(filteredList.get(i).getNotification_type().equals("image")){
				o=dbController.image(filteredList.get(i).getNotification_id());
			}else if(filteredList.get(i).getNotification_type().equals("video")){
				o=dbController.video(filteredList.get(i).getNotification_id());
			}
			ContainerBean bean=new ContainerBean(filteredList.get(i).getNotification_type(),o,filteredList.get(i));
			objects.add(bean);
        }
	}
}
