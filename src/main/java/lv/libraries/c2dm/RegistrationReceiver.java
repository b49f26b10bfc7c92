/*
 * Handles registration result broadcasts from the push service. When one carries a registration id
 * and neither an error nor an unregistered extra, it reads the package name and auth package
 * stored by C2DMActivity, posts them with the device id to the server from a separate thread, and
 * saves the id under "authentication", which C2DMActivity.startReg checks. Without a stored
 * package name it returns before posting or saving, so startReg will request registration again on
 * its next run.
 */
package lv.libraries.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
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

/**
 * Receives the registration id from the C2DM servers and sends it to the
 * application's server.
 */
public class RegistrationReceiver extends BroadcastReceiver {

	/**
	  * C2DM Constants
	  */
	 public static final String AUTH = "authentication";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for every broadcast, before the action is checked.
		playNotificationSound(context);
		final String action = intent.getAction();

		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			final String registrationId = intent
					.getStringExtra("registration_id");
			final String error = intent.getStringExtra("error");
			final String unregistered = intent.getStringExtra("unregistered");

			// A broadcast carrying an error or unregistered extra changes nothing, and any id
			// saved earlier stays stored.
			if ((error == null) && (unregistered == null)) {
				if (registrationId != null) {
					if (error != null) {
						return;
					}
				}

				if (registrationId != null) {
					
					/*
					 * Sending newly acquired registration ID to product - package - app server. 
					 */
					String devid = Settings.Secure.getString(context.getContentResolver(),
			                Settings.Secure.ANDROID_ID);
					SharedPreferences mPrefs = context.getSharedPreferences("packageNameC2DM", Context.MODE_PRIVATE);
			    	String packageName = mPrefs.getString("packageName", "");
			    	// auth_id is always sent as an empty string.
			    	String authID = "";
			    	mPrefs = context.getSharedPreferences("authPackageC2DM", Context.MODE_PRIVATE);
			    	String authPackage = mPrefs.getString("authPackage", "");
			    	String platform = "Android";
			    	
			    	// Returning here also skips saveRegistrationId below.
			    	if (packageName.length() < 1) {
			    		return;
			    	}
			    	
			    	// Array order sets the indices that doInBackground reads: device, registration
			    	// id, package, auth id, auth package, platform.
			    	new SendIDToAppServer().execute(new String[]{devid, registrationId, packageName, authID, authPackage, platform});
					
					/*
					 * Saving the registration id in android storage
					 */
					saveRegistrationId(context, registrationId);
				}
			}
		}
	}

	/**
	 * Save the registration id in android storage, where C2DMActivity.startReg looks for it
	 */
	private void saveRegistrationId(Context context,
			String registrationId) {

		// Same file and key as C2DMActivity.AUTH; a new id overwrites the previous one.
		SharedPreferences pref = context.getSharedPreferences(AUTH, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(AUTH, registrationId);
		edit.commit();
	}

	/**
	 * Looks up the default notification ringtone without playing it
	 * 
	 */
	public void playNotificationSound(Context context) {

		 // getDefaultUri may return null; only a Ringtone object is fetched, and play is never
		 // called on it.
		 Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		 if(notification != null) {
		        RingtoneManager.getRingtone(context, notification);
		    }

	}
	
	/**
	 * Sends registration id to destination server
	 */
	private class SendIDToAppServer extends AsyncTask<String, Void, Object> {
		
		@Override
		protected Object doInBackground(final String...fields) {
			// The post runs on its own thread, so the task returns null before the request
			// completes.
			Thread t = new Thread() {
				@Override
	            public void run() {
					
					String url = "https://push.example/c2dmregister.php";
		            HttpClient httpclient = new DefaultHttpClient();
		            HttpPost httppost = new HttpPost(url);
		            
		            try {
		            	
		            	// Add your data
		            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		            	nameValuePairs.add(new BasicNameValuePair("device_id", fields[0]));
		            	nameValuePairs.add(new BasicNameValuePair("registrationid", fields[1]));
		            	nameValuePairs.add(new BasicNameValuePair("app_id", fields[2]));
		            	nameValuePairs.add(new BasicNameValuePair("auth_id", fields[3]));
		            	nameValuePairs.add(new BasicNameValuePair("auth_package", fields[4]));
		            	nameValuePairs.add(new BasicNameValuePair("platform", fields[5]));
		            	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		            	// Execute HTTP Post Request
		            	HttpResponse response = httpclient.execute(httppost); BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				            	// Drain the response
				            	while (rd.readLine() != null) {
				            	}
		            	
		            } catch (IOException e) {
		                e.printStackTrace();
		            } finally {
		            	// Shutdown in finally releases the connection whether or not the post
		            	// succeeded.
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
