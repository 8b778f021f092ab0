/*
 * Shows an email field and a password field, inflated into this LinearLayout by every constructor.
 * The setters and getters pass text straight to and from the two EditTexts.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallerex.littlereaderandroid.R;

public class ViewRegister extends LinearLayout {
	private EditText _email;
	private EditText _password;
	
	public ViewRegister(Context context) {
		super(context);
		initControl();
	}
	
	public ViewRegister(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControl();
	}
	
	public ViewRegister(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControl();
	}

	/**
	 * Every constructor runs this, so both fields exist before any setter or getter is called.
	 */
	private void initControl(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.register_view, this);
		_email = (EditText) view.findViewById(R.id.txt_email);
		_password = (EditText) view.findViewById(R.id.txt_password);
	}
	
	public void setEmail(String email){
		_email.setText(email);
	}
	
	public void setPassword(String password){
		_password.setText(password);
	}
	
	public String getEmail(){
		// Returns the field's current text, or an empty string when the field is empty.
		return _email.getText().toString();
	}
	
	public String getPassword(){
		return _password.getText().toString();
	}
}
