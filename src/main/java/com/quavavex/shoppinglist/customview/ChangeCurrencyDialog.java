/*
 * A settings preference whose dialog lets the user type a currency code, stored under
 * "UserCurrency" in the default SharedPreferences. Each time the dialog opens, onCreateDialogView
 * builds a new view in code and fills the field with the stored value, or with "USD" if nothing is
 * stored. onClick writes the field back on OK. Both methods share mCurrencyEdit, so onClick relies
 * on the view having been built first.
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
import android.widget.EditText;
import android.widget.LinearLayout;

public class ChangeCurrencyDialog extends DialogPreference implements
		android.content.DialogInterface.OnClickListener {

	private EditText mCurrencyEdit;
	private int mWhichButtonClicked;
	private Context mContext;

	public ChangeCurrencyDialog(Context context, AttributeSet attrs) {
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
		// A new field is made on every opening, so text left unsaved from an earlier opening is
		// gone and the field shows the stored value again.
		mCurrencyEdit = new EditText(mContext);
		mCurrencyEdit.setPadding(15, 0, 0, 0);
		mCurrencyEdit.setText(settings.getString("UserCurrency", "USD"));
		mCurrencyEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(mCurrencyEdit);
		return layout;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mWhichButtonClicked = which;
		// Any other button than OK leaves the stored value unchanged. Text is saved exactly as typed, including empty.
		if (mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("UserCurrency", mCurrencyEdit.getText().toString());
			// commit writes synchronously, so a read right after this sees the new currency.
			editor.commit();
		}
	}

}
