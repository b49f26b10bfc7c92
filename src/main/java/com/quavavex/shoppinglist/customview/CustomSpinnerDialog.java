/*
 * A settings preference that offers "English" and "Deutsch" in a spinner and, on OK, stores a
 * language code under "Lang" in its own private preferences file "ChooseLang", not in the default
 * SharedPreferences. Each time the dialog opens, the view is built in code. A listener copies the
 * chosen label into spinnerSelection, and onClick then turns that label into a code. The spinner
 * starts on its first item. Android reports that first selection once the spinner is laid out, so
 * if the user changes nothing, spinnerSelection is normally "English" and OK saves "en".
 */
package com.quavavex.shoppinglist.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavavex.shoppinglist.R;

public class CustomSpinnerDialog extends DialogPreference implements
		android.content.DialogInterface.OnClickListener {

	/**
	 * Starting at "" keeps the equals calls in onClick safe from null when no selection has been
	 * reported yet.
	 */
	private String spinnerSelection = "";
	private int mWhichButtonClicked;
	private Context mContext;

	public CustomSpinnerDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected View onCreateDialogView() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		layout.setBackgroundColor(Color.BLACK);

		// These exact labels are compared in onClick, so renaming or adding one here needs a
		// matching change there, or it falls back to "en".
		String[] items = new String[] { "English", "Deutsch" };
		TextView tv = new TextView(mContext);
		tv.setText(mContext.getResources().getString(R.string.choose_language));
		Spinner spinner = new Spinner(mContext);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The adapter holds Strings, so the item at pos is the visible label, e.g. pos 1
				// gives "Deutsch".
				spinnerSelection = (String) parent.getItemAtPosition(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		layout.addView(tv);
		layout.addView(spinner);
		return layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mWhichButtonClicked = which;
		// Only OK saves. Mapping: "English" gives "en", "Deutsch" gives
		// "de", and anything else, including an empty selection, falls back to "en".
		if (mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE) {
			// Readers of the language must open this same file name and key; the default
			// preferences used elsewhere are a separate store.
			SharedPreferences langPreferences = mContext.getSharedPreferences("ChooseLang", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = langPreferences.edit();
			String lang;
			if (spinnerSelection.equals("English"))
				lang = "en";
			else if (spinnerSelection.equals("Deutsch"))
				lang = "de";
			else
				lang = "en";
			editor.putString("Lang", lang);
			editor.commit();
		}
	}

}
