/*
 * Keeps a text log of app events, one file per day, under the app's external files folder, and can
 * upload every log file to an FTP server. All state is static: Initialize fills the context, the
 * log folder and the user's email and name from SessionManager, and writeLog and uploadLogFiles
 * both call it first so the fields are set before use. writeLog trims old files and writes a
 * header when it creates a day's file, then appends one timestamped line. uploadLogFiles runs the
 * transfer on an AsyncTask that shows a progress dialog and ends with a toast on success or an
 * alert on failure.
 */
package com.fenmelio.rkb.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class ClientLog {
	/**
	 * Belongs to the ClientLog instance that uploadLogFiles creates; onPreExecute creates the
	 * dialog and onPostExecute dismisses it.
	 */
	public ProgressDialog progressDialog;
	static Context context;
	static BufferedWriter out;
	static File Root;
	static String email, fname;
	static SessionManager session;
	static SharedPreferences prefs;
    static String storage_logs_path;
	static Calendar calDate = Calendar.getInstance();
	/**
	 * Largest number of files kept in the log folder before a new day's file is added.
	 */
	static int numberOfLogFiles = 9;

	//Initializing
	public static void Initialize(Context reference){
		// A null context leaves the earlier static state as it was.
		if(reference == null)
			return;
		context = reference;
        
		// The folder sits in the app's own external files directory, and mkdirs also creates any
		// missing parent folders.
		storage_logs_path = context.getExternalFilesDir(null) + File.separator + "rkb" + File.separator + "logs" + File.separator;
		File file = new File(storage_logs_path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		Root = file;		
		Log.e("Clientlog path", Root.getAbsolutePath()+"");
		
		session = new SessionManager(context);
		// Email and name are read again on every call, so the header shows the session as it was
		// when the day's file was created.
		email = session.getEmailDetails().get(SessionManager.KEY_EMAIL);
		fname = session.getNameDetails().get(SessionManager.KEY_FNAME);
	}

	//Write log to file
	public static void writeLog(Context reference, String logDesc){
		if(reference == null){
			return;
		}
		Initialize(reference);
		
		Log.e("external storage path", Root.getAbsolutePath()+"" + Root.canWrite());
		
		// If the folder can't be written, the line is dropped and no error is reported.
		if (Root.canWrite()){
			
			// Any I/O failure is caught and ignored, so writeLog never throws to its caller.
			try {		


				calDate = Calendar.getInstance();

				//One log file per day
				File LogFile = new File(Root, getDate(calDate) + "-"+ "log.txt");

				if (!LogFile.exists()) {										

					//Adjust number of log files
					File[] fileListing = Root.listFiles();
					// Trimming runs only while today's file does not exist yet, so at most once a
					// day. With 12 files present, the loop deletes the first 3 in sorted order,
					// which leaves 9 before today's file is added.
					if( fileListing != null && fileListing.length > numberOfLogFiles){
						//Create a list sort content, then delete extra files
						List<File> fileList = new ArrayList<File>();
						fileList.addAll(Arrays.asList(fileListing));
						Collections.sort(fileList);
						Log.e("sorted array", fileList.toString());

						for(int i = 0; i < fileList.size()-numberOfLogFiles; i++) {
							File file = fileList.get(i);
							file.delete();
						}
					}										
					
					//Create new log file and write header text
					FileWriter LogWriter = new FileWriter(LogFile, true);
					out = new BufferedWriter(LogWriter);
					calDate = Calendar.getInstance();
					out.write("Email: " + email + "   Date: "
							+ calDate.get(Calendar.DAY_OF_MONTH) + "-"
							+ (calDate.get(Calendar.MONTH) + 1) + "-"
							+ calDate.get(Calendar.YEAR) + "\n");
					out.write("Name: " + fname + "\n\n");
					out.close();
				}
				// Append mode keeps earlier lines, and each call opens and closes the file, so
				// nothing stays buffered between calls.
				FileWriter LogWriter = new FileWriter(LogFile, true);
				out = new BufferedWriter(LogWriter);
				calDate = Calendar.getInstance();
				
				//Write log message
				out.write(getDate(calDate)
						+ " "
						+ getTime(calDate)
						+ "  "						
						+ logDesc
						+ "\n");
				out.close();

			} catch (Exception e) {
			}
		}
	}

	//Uploading the logs to server through ftp
	public static void uploadLogFiles(Context reference){		
		Initialize(reference);
		// AsyncTaskRunner is an inner class, so it needs a ClientLog instance, and that instance
		// holds the progress dialog.
		new ClientLog().new AsyncTaskRunner().execute();
	}


	//Get Date in yyyymmdd format
	public static String getDate(Calendar cal) {
		String date = "";
		date = date + cal.get(Calendar.YEAR);
		if(cal.get(Calendar.MONTH) + 1 < 10)
			date = date + "0" + (cal.get(Calendar.MONTH) + 1);
		else
			date = date + (cal.get(Calendar.MONTH) + 1);

		if(cal.get(Calendar.DAY_OF_MONTH) < 10)
			date = date + "0" + cal.get(Calendar.DAY_OF_MONTH);
		else
			date = date +cal.get(Calendar.DAY_OF_MONTH);
		Log.e("date inget date", date+"");
		return date;
	}

	//Get Time in HH:mm:ss format
	public static String getTime(Calendar cal) {
		String time = "";
		if(cal.get(Calendar.HOUR_OF_DAY) < 10)
			time = time + "0" + cal.get(Calendar.HOUR_OF_DAY) + ":";
		else
			time = time +cal.get(Calendar.HOUR_OF_DAY) + ":";

		if(cal.get(Calendar.MINUTE) < 10)
			time = time + "0" + cal.get(Calendar.MINUTE) + ":";
		else
			time = time +cal.get(Calendar.MINUTE) + ":";

		if(cal.get(Calendar.SECOND) < 10)
			time = time + "0" + cal.get(Calendar.SECOND);
		else
			time = time +cal.get(Calendar.SECOND);
		return time;
	}


	//AsyncTask for Uploading the ClientLog to server
	private class AsyncTaskRunner extends AsyncTask<String, String, String> {
		private String resp;
		/**
		 * True only if every file was stored, because ANDing with the previous value lets one
		 * failure stay for the rest of the loop. Stores that return true, false, true give true,
		 * false, false. It stays false when login fails or the folder has no files.
		 */
		boolean uploadSucceeded;
		@Override
		protected String doInBackground(String... params) {
			try {

				Log.e("in connect","tp 90");
				FTPClient con = null;
				con = new FTPClient();
				String data;
				// Connects to the host named in Util on the standard FTP port; if login fails
				// nothing is sent and uploadSucceeded stays false.
				con.connect(Util.hostName,FTP.DEFAULT_PORT);
				Log.e("in connect","tp 1");
				if (con.login(Util.userName, Util.password)) {
					Log.e("in connect","tp 2");
					con.enterLocalPassiveMode();
					// Binary mode sends the file bytes unchanged, and passive mode makes the
					// client open the data connection.
					con.setFileType(FTP.BINARY_FILE_TYPE);		
					
					File[] logFiles = Root.listFiles(); 
					if( logFiles != null){
						for(int i = 0; i < logFiles.length; i++){
							data = logFiles[i].getAbsolutePath();
							FileInputStream in = new FileInputStream(data);

							// mkd runs for every file and its result is ignored, so a folder that
							// already exists does not stop the upload.
							con.mkd(Util.serverDestination);
							
							prefs = PreferenceManager.getDefaultSharedPreferences(context);
							// Users with the facebookuser preference set get a folder named
							// email_name, with spaces in the name turned into underscores ("A B"
							// becomes A_B). Other users get a folder named by email alone.
							if(prefs.getBoolean("facebookuser", false)){					    	
								
								//Creating user sub-directory and uploading the logfiles
								con.mkd(Util.serverDestination + email + "_" + fname.replace(" ", "_").trim() + "/");
								
								String dest_fname = Util.serverDestination + email + "_" + fname.replace(" ", "_").trim() + "/" + logFiles[i].getName();
								Log.e("Time", dest_fname);
								// every file must be stored for the upload to count
								uploadSucceeded = con.storeFile(dest_fname, in) && (i == 0 || uploadSucceeded);

							} else {
								con.mkd(Util.serverDestination + email + "/");
								
								String dest_fname = Util.serverDestination + email + "/" + logFiles[i].getName();
								Log.e("Time", dest_fname);
								uploadSucceeded = con.storeFile(dest_fname, in) && (i == 0 || uploadSucceeded);
							}

							in.close();
						}
					}
					con.logout();
					con.disconnect();
				}
			} catch (Exception e) {
				// files stored before the failure don't make the upload a success
				uploadSucceeded = false;
				Log.e("SmsReceiver 2", e.toString());
			}

			return resp;
		}


		@Override
		protected void onPostExecute(String result) {

			// Runs on the UI thread after the transfer and dismisses the dialog that onPreExecute
			// showed on the same instance.
			progressDialog.dismiss();
			if (uploadSucceeded) {
				Toast.makeText(context, "Clientlog Uploaded Successfully",Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder alertD = new AlertDialog.Builder(context);
				alertD.setTitle("Error");
				alertD.setMessage("Some error occurred while uploading logs. Please try again later!");

				alertD.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

				alertD.show();
			}


		}

		@Override
		protected void onPreExecute() {
			progressDialog = CustomProgressDialog.init(context);
			progressDialog.show();
		}


		@Override
		protected void onProgressUpdate(String... text) {

		}
	}
}
