/*
 * Saves notification and push settings into private preference files and starts push registration
 * when no registration id is stored yet. The argument constructor writes each setting through the
 * passed context, and MessageReceiver and RegistrationReceiver later read the same files and keys
 * back. When the activity is created, startReg reads the "authentication" preference that
 * RegistrationReceiver fills after a successful registration, calls register only if it is empty,
 * and then finishes the activity.
 */
package lv.libraries.c2dm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Activity that starts C2DM registration and stores the library settings.
 */
public class C2DMActivity extends Activity {

	/**
	 * C2DM Constants
	 */
	public static final String AUTH = "authentication";
	
	String defaultText = "New message received";
	String defaultTitle = "";
	
	Context ctx = null;

	public C2DMActivity() {
		
	}
	
	/**
	 * Each argument is saved only when its text is longer than one character, so an empty or
	 * one-character value leaves the earlier stored setting unchanged. ctx must be assigned first
	 * because every save method reads its preference file through it.
	 */
	public C2DMActivity(String actName, String packageName, int icon, String defaultText, String defaultTitle, Context ctx, String authPackage) {
		this.ctx = ctx;
		
		if (packageName.length() > 1) {savePackage(packageName);}
		if (defaultText.length() > 1) {saveTxt(defaultText);}
		if (defaultTitle.length() > 1) {saveTitle(defaultTitle);}
		// The icon id is compared as decimal text, so ids 0 to 9 are not saved; a ten-digit
		// resource id such as 2131165184 is stored as the string "2131165184" and parsed back by
		// MessageReceiver.
		if (String.valueOf(icon).length() > 1) {saveIcon(String.valueOf(icon));}
		if (authPackage.length() > 1) {saveAuthPackage(authPackage);}
		if (actName.length() > 1) {saveLauncherAct(actName);}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        startReg(this);
    }
    
    /**
     * Starts the C2DM registration process.
     */
    public void register(Context ctx) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf"); // the push service; an implicit service intent is refused
        // The "app" extra carries a PendingIntent so the push service can tell which application
        // package is registering.
        intent.putExtra("app", PendingIntent.getBroadcast(ctx, 0, new Intent(), 0)); // boilerplate
        intent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
        startService(intent);
        this.finish();
    }

    /**
     * Unregister from C2DM
     */
    public void unregister() {
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
        startService(unregIntent);
    }
    
    /**
     * Checks if the user is unregistered and if so starts the registration process.
     */
    public void startReg(Context ctx) {
    	// File and key are both "authentication"; RegistrationReceiver writes the registration id
    	// under this same pair.
    	SharedPreferences pref = ctx.getSharedPreferences(AUTH, MODE_PRIVATE);
        String authID = pref.getString(AUTH, "");

        // An empty value means no registration has completed yet, so only then is a new request
        // sent.
        if (authID.length() < 1) {
    		register(ctx);
    	}
        
        this.finish();
    }
    
    /*
     * Saves specific settings to storage
     */
    private void savePackage(String packageName) {
    	SharedPreferences mPrefs = ctx.getSharedPreferences("packageNameC2DM", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("packageName", packageName);
        editor.commit();
    }
    
    private void saveIcon(String icon) {
    	SharedPreferences mPrefs = ctx.getSharedPreferences("defaultIconC2DM", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("defaultIcon", icon);
        editor.commit();
    }
    
    private void saveTxt(String txt) {
    	SharedPreferences mPrefs = ctx.getSharedPreferences("defaultTxtC2DM", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("defaultTxt", txt);
        editor.commit();
    }
    
    private void saveTitle(String title) {
    	// Unlike the other settings, the title goes into the default shared preferences, which is
    	// where MessageReceiver looks for it.
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("defaultTitle", title);
        edit.commit();
    }
    
    private void saveAuthPackage(String authPackage) {
    	SharedPreferences mPrefs = ctx.getSharedPreferences("authPackageC2DM", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("authPackage", authPackage);
        editor.commit();
    }
    
    private void saveLauncherAct(String actName) {
    	// MessageReceiver loads this value with Class.forName, so it must be a fully qualified
    	// class name.
    	SharedPreferences mPrefs = ctx.getSharedPreferences("launcherAct", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("launcher", actName);
        editor.commit();
    }
}
