/*
 * A dialog with one text field and an OK button under a title taken from R.string.insertname;
 * callers reach both widgets through the getters and attach their own click handling.
 */
package com.quavavex.shoppinglist.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavavex.shoppinglist.R;

public class CustomEditTextDialog extends Dialog implements DialogInterface.OnClickListener {
	
	EditText editText;
	
	Button okButton;
	
	TextView txt;

	public CustomEditTextDialog(Context context) {
		super(context);
		// This dialog keeps the standard window title bar, unlike the dialogs here that request no
		// title.
		super.setTitle(context.getResources().getString(R.string.insertname));
		setContentView(R.layout.edittextdialoglayout);
		okButton = (Button) findViewById(R.id.custedittextbutok);
		editText = (EditText) findViewById(R.id.custedittext);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
	public EditText getEditText() {
		return this.editText;
	}
	
	public Button getOKButton() {
		return this.okButton;
	}

}
