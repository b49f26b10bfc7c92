/*
 * A title-less dialog for editing a list's name. The constructor binds the OK and cancel buttons,
 * the name field and the title text. Either button closes the dialog, and callers set the title or
 * read the name through the getters.
 */
package com.quavavex.shoppinglist.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavavex.shoppinglist.R;

public class EditListDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	Button okButton;

	Button cancelButton;
	
	TextView txtName;
	EditText editName;
	
	TextView txtTitle;
	
	public EditListDialog(final Context context) {
		super(context);
		// The feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editlistdialoglayout);
		okButton = (Button) findViewById(R.id.custokbtnlists);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelPIBtnlists);
		cancelButton.setOnClickListener(this);
		
		txtName = (TextView) findViewById(R.id.editlistdialognameedit);
		editName = (EditText) findViewById(R.id.editlistdialognameedit);

		txtTitle = (TextView) findViewById(R.id.editlistdialogtitle);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons close the dialog; giving either button a new listener replaces this
		// one.
		if (v == cancelButton | v == okButton) {
			dismiss();
		}
	}
	
	public Button getOkButton() {
		return this.okButton;
	}

	public Button getCancelButton() {
		return this.cancelButton;
	}
	
	public TextView getTitleTxt() {
		return this.txtTitle;
	}
	
	public EditText getNameEditField() {
		return this.editName;
	}
}
