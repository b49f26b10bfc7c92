/*
 * Turns incoming push broadcasts into a status bar notification and reports each message as read.
 * onReceive passes the "payload" extra to createNotification, which splits off an optional message
 * id, reads text, title, icon and launcher class from the preferences that C2DMActivity wrote, and
 * saves the message under "Message" for MessageReceivedActivity. When a message id is present, the
 * device id, message id and stored package name are posted to the server from a separate thread.
 */
package lv.libraries.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			final String payload = intent.getStringExtra("payload");

			createNotification(context, payload);
		}
	}

	/**
	 * Method creates notification which opens the saved launcher activity and
	 * reports the message as read to the server.
	 * @param context Context of activity
	 * @param payload Message for notification, followed by ";;" and the message id
	 */
	public void createNotification (Context context, String payload){
		if (payload == null) {
			return;
		}
		String txt = "", title = "";
		// Example: "Sale today;;42" gives push = ["Sale today", "42"], so the notification shows
		// "Sale today" and 42 is reported. "Sale today" or "Sale today;;" give a single element,
		// because split drops trailing empty strings, and no report is sent.
		String[] push = payload.split(";;");
		payload = push[0];
		
		SharedPreferences mPrefs = context.getSharedPreferences("defaultTxtC2DM", Context.MODE_PRIVATE);
        // As in C2DMActivity, values of length 0 or 1 are ignored, so txt stays empty.
        if (mPrefs.getString("defaultTxt", "").length() > 1) {
        	txt = mPrefs.getString("defaultTxt", "");
        }
        
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (mPrefs.getString("defaultTitle", "").length() > 1) {
        	title = mPrefs.getString("defaultTitle", "");
        }
		
		/*
		 * Fetch saved icon, else the app's own
		 */
        int icon = context.getApplicationInfo().icon;
		SharedPreferences icPrefs = context.getSharedPreferences("defaultIconC2DM", Context.MODE_PRIVATE);
        if (icPrefs.getString("defaultIcon", "").length() > 1) {
        	// The stored value must be decimal text, as saveIcon writes it; otherwise the
        	// application's own icon is kept.
        	icon = Integer.parseInt(icPrefs.getString("defaultIcon", ""));
        }
        
        /*
         * Fetch app main activity to pass on intent to
         */
        String className = MessageReceivedActivity.class.getName();
        mPrefs = context.getSharedPreferences("launcherAct", Context.MODE_PRIVATE);
        if (mPrefs.getString("launcher", "").length() > 1) {
        	className = mPrefs.getString("launcher", "MessageReceivedActivity");
        }

		/*
		 * Create a notification with the payload that starts the
		 * launcher activity saved in the preferences
		 */
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, txt,
				System.currentTimeMillis());

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;

		Intent intent = null;
		try {
			// If the stored name does not resolve to a class, the notification falls back to
			// MessageReceivedActivity.
			intent = new Intent(context, Class.forName(className));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			intent = new Intent(context, MessageReceivedActivity.class);
		}
		// The message is committed before the notification is posted, so MessageReceivedActivity
		// can read it even when started without extras.
		SharedPreferences sh = context.getSharedPreferences("Message", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();
		editor.putString("Message", payload);
		editor.commit();

		intent.putExtra("payload", payload);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with the newest payload.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, title, payload, pendingIntent);

		// Notification id 0 makes each new message replace the previous notification instead of
		// adding another.
		notificationManager.notify(0, notification);
		
		/*
		 * Message read count increase interaction
		 */
		if (push.length < 2) {
			return;
		}
		String devid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		String msgid = push[1];
		mPrefs = context.getSharedPreferences("packageNameC2DM", Context.MODE_PRIVATE);
    	String packageName = mPrefs.getString("packageName", "");
    	String platform = "Android";
    	
    	// Array order sets the indices that doInBackground reads: device, message, package,
    	// platform.
    	new SendIDToAppServer().execute(new String[]{devid, msgid, packageName, platform});
	}
	
	/*
	 * Sending read message id
	 */
	private class SendIDToAppServer extends AsyncTask<String, Void, Object> { 
		@Override
		protected Object doInBackground(final String... fields) {
			// The post runs on its own thread, so doInBackground returns null at once, before the
			// request has finished.
			Thread t = new Thread() {
				@Override
	            public void run() {
					String url = "https://push.example/updatereadmsgcount.php";
		            HttpClient httpclient = new DefaultHttpClient();
		            HttpPost httppost = new HttpPost(url);
		            
		            try {
		            	
		            	// Add your data
		            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		            	nameValuePairs.add(new BasicNameValuePair("deviceid", fields[0]));
		            	nameValuePairs.add(new BasicNameValuePair("messageid", fields[1]));
		            	nameValuePairs.add(new BasicNameValuePair("appid", fields[2]));
		            	nameValuePairs.add(new BasicNameValuePair("platform", fields[3]));
		            	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		            	// Execute HTTP Post Request
		            	HttpResponse response = httpclient.execute(httppost);
		            	
		            	// The response is read to the end and its content ignored.
		            	BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		            	// Drain the response
		            	while (rd.readLine() != null) {
		            	}
		            	
		            } catch (IOException e) {
		                e.printStackTrace();
		            } finally {
		            	// The connection manager is shut down in finally, after both a successful
		            	// and a failed post.
		            	httpclient.getConnectionManager().shutdown();
		            }
				}
	    	};
	    	t.start();
	        return null;
		}

	    protected void onPostExecute(Void unused) {
	    	
	    }
	}
}
