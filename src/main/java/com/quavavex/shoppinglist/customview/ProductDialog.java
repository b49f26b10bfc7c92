/*
 * A title-less dialog with quantity, price and description fields and the same eight-unit spinner
 * as the add-product dialog. The constructor inflates the layout, binds each widget and fills the
 * spinner. Callers use the getters to set the title, fill or read the fields and reach the
 * buttons. Both buttons close the dialog through this class's listener, and a caller that sets its
 * own listener on a button replaces that closing.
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

public class ProductDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	Button okButton;

	Button cancelButton;
	
	TextView txtQuant;
	EditText editQuant;
	
	TextView txtPrice;
	EditText editPrice;
	
	EditText editDesc;
	
	TextView txtTitle;
	
	Spinner spinner;
	
	AnimationSet animationSet;
	
	public ProductDialog(final Context context) {
		super(context);
		// Must come before setContentView, since Android refuses window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.productdialoglayout);
		// The button ids match those in AddProductDialog, but findViewById searches only this
		// dialog's productdialoglayout, so each dialog finds its own buttons.
		okButton = (Button) findViewById(R.id.custokbtn);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancelPIBtn);
		cancelButton.setOnClickListener(this);
		
		txtQuant = (TextView) findViewById(R.id.proddialogquanttxt);
		editQuant = (EditText) findViewById(R.id.proddialogquantedit);
		
		txtPrice = (TextView) findViewById(R.id.proddialogpricettxt);
		editPrice = (EditText) findViewById(R.id.proddialogpriceedit);
		
		editDesc = (EditText) findViewById(R.id.proddialogdescedit);

		txtTitle = (TextView) findViewById(R.id.proddialogtitle);

		spinner = (Spinner) findViewById(R.id.proddialogspinner);
		final Resources res = context.getResources();
		// Array order fixes spinner positions: index 0 is R.string.piece, index 2 is
		// R.string.kilograms and index 7 is R.string.pounds. Any code that stores or restores a
		// unit by position depends on this order.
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
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Clicks from views other than the two buttons leave the dialog open.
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
	
	public EditText getQuantEditField() {
		return this.editQuant;
	}
	
	public EditText getPriceEditField() {
		return this.editPrice;
	}
	
	public EditText getDescEditField() {
		return this.editDesc;
	}

}
