/*
 * Shows the last push message text that MessageReceiver stored under "Message" in a text view, and
 * closes on the back key.
 */
package lv.libraries.c2dm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageReceivedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LinearLayout layout = new LinearLayout(this);
		TextView textView = new TextView(this);
		WebView webView = new WebView(this);

		layout.addView(textView);
		
		webView.loadUrl("http://www.google.lv"); 
		
		setContentView(layout);
		
		Bundle extras = getIntent().getExtras();
		final SharedPreferences sh = getSharedPreferences("Message", MODE_PRIVATE);
		// Both branches read the same key; with extras present an empty message leaves the text
		// view unset, without extras the text is set even if empty.
		if(extras != null){
			
			String message = sh.getString("Message", "");
			if(message != null && message.length() > 0)
				textView.setText(message); 
		}else{
			String message = sh.getString("Message", "");
			textView.setText(message);
		}
	
		super.onCreate(savedInstanceState);
		
	}
	
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}
