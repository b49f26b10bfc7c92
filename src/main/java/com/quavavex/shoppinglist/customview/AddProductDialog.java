/*
 * A title-less dialog for entering a product: a name, a price, a description and a unit chosen
 * from a spinner. The constructor inflates the layout, finds each widget and fills the spinner
 * with eight unit labels. Callers use the getters to set the title, read the fields or reach the
 * buttons. Both buttons close the dialog through this class's own listener. Setting a new click
 * listener on a button replaces this one, so that button would then no longer close the dialog.
 */
package com.quavavex.shoppinglist.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavavex.shoppinglist.R;

public class AddProductDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	Button okButton;

	Button cancelButton;
	
	TextView txtName;
	EditText editName;
	
	TextView txtPrice;
	EditText editPrice;
	
	EditText editDesc;
	
	TextView txtTitle;
	
	Spinner spinner;
	
	AnimationSet animationSet;
	
	public AddProductDialog(final Context context) {
		super(context);
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addproductdialoglayout);
		// These ids are looked up in addproductdialoglayout; an id missing from that layout gives
		// null, and the listener call below then throws.
		okButton = (Button) findViewById(R.id.custokbtn);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelPIBtn);
		cancelButton.setOnClickListener(this);
		
		txtName = (TextView) findViewById(R.id.proddialognametxt);
		editName = (EditText) findViewById(R.id.proddialognameedit);
		
		txtPrice = (TextView) findViewById(R.id.proddialogpricettxt);
		editPrice = (EditText) findViewById(R.id.proddialogpriceedit);
		
		editDesc = (EditText) findViewById(R.id.proddialogdescedit);

		txtTitle = (TextView) findViewById(R.id.proddialogtitle);
		
		final Resources res = context.getResources();
		
		spinner = (Spinner) findViewById(R.id.proddialogspinner);
		// Labels come from string resources, so they follow the device language; array order fixes
		// spinner positions, e.g. position 0 is R.string.piece and position 7 is R.string.pounds.
		String[] items = new String[] {
				res.getString(R.string.piece),
				res.getString(R.string.box),
				res.getString(R.string.kilograms),
				res.getString(R.string.grams),
				res.getString(R.string.liters),
				res.getString(R.string.mililiters),
				res.getString(R.string.galons),
				res.getString(R.string.pounds)
			};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,items);
		// The collapsed spinner uses the simple item layout, while the open list uses the dropdown
		// item layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons close the dialog; clicks from any other view are ignored.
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
	
	public EditText getDescEditField() {
		return this.editDesc;
	}
	
	public EditText getPriceEditField() {
		return this.editPrice;
	}

}
