/*
 * Displays a message panel with a title, a summary and three buttons, inflated into itself.
 * initContentView fills the texts and decides which buttons show. onClick first does the built-in
 * action for the button: it saves a remind-later date, sets the do-not-show flag with a date, or
 * opens the stored URL in a browser or external app according to the button status. It then passes
 * the click to the listener.
 */
package com.zallerex.littlereader.ui.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.StoreCommon.EServerButtonStatus;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.IntentHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereaderandroid.R;

import java.util.Date;

public class UpdateContentView extends RelativeLayout implements View.OnClickListener{
	private TextView _txtTitle;
	private TextView _txtSummary;
	private Button _btn;
	private Button _btn1;
	private Button _btn2;
	
	/**
	 * Set by initContentView and read by onClick to pick how button2 opens the URL.
	 */
	private EServerButtonStatus _buttonState;
	private String _updateUrl;
	private IUpdateContentViewListener _listener;
	
	/**
	 * Called after the built-in handling, for every click this view receives.
	 */
	public interface IUpdateContentViewListener{
		void buttonClick(View view, int buttonId);
	}

	public void setListener(IUpdateContentViewListener listener){
		_listener = listener;
	}

	public UpdateContentView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the layout's views directly inside this
		// RelativeLayout.
		View view = inflater.inflate(R.layout.layout_update_content_view, this);
		_txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		_txtSummary = (TextView) view.findViewById(R.id.txtSummary);
		_btn = (Button) view.findViewById(R.id.button);
		_btn1 = (Button) view.findViewById(R.id.button1);
		_btn2 = (Button) view.findViewById(R.id.button2);
		_btn.setOnClickListener(this);
		_btn1.setOnClickListener(this);
		_btn2.setOnClickListener(this);
	}
	
	/**
	 * Text mapping: btn1Text goes to button, btn2Text to button1, btn3Text to button2. hideActions
	 * must not be null because it is unboxed.
	 */
	public void initContentView(Boolean hideActions, 
			String title, 
			String summary, 
			String websiteUrl, 
			EServerButtonStatus buttonStatus, 
			String btn1Text, 
			String btn2Text, 
			String btn3Text) {
		_updateUrl = websiteUrl;
		_buttonState = buttonStatus;
		_txtTitle.setText(title);
		_txtSummary.setText(summary);
		
		// GONE frees the space of the two action buttons. button2 is controlled only by
		// buttonStatus.
		if(hideActions){
			_btn1.setVisibility(View.GONE);
			_btn.setVisibility(View.GONE);
		} else {
			_btn.setVisibility(View.VISIBLE);
			_btn.setText(btn1Text);
			_btn1.setVisibility(View.VISIBLE);
			_btn1.setText(btn2Text);
		}
		
		_btn2.setText(btn3Text);
		// Hidden makes the button INVISIBLE, so it keeps its space. Disabled keeps it visible but
		// unclickable.
		_btn2.setVisibility(buttonStatus != EServerButtonStatus.Hidden ? View.VISIBLE : View.INVISIBLE);
		_btn2.setEnabled(buttonStatus != EServerButtonStatus.Disabled);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// button1 stores the current time as the remind-later date.
			SettingsHelper.getSettingsUtils().setDateRemindLaterMessage(new Date());
			break;
		case R.id.button:
			// button sets the do-not-show flag and records when it was set.
			SettingsHelper.getSettingsUtils().setDoNotShowMessage(true);
			SettingsHelper.getSettingsUtils().setDateDoNotShowMessage(new Date());
			break;
		case R.id.button2:
			// With an empty or null URL nothing opens, but the listener below is still notified.
			if (_updateUrl != null && !_updateUrl.isEmpty()) {
				if (_buttonState == EServerButtonStatus.Browser) {
					IntentWebBrowser intent = new IntentWebBrowser();
					intent.setUrl(_updateUrl);
					// NEW_TASK is needed because the activity is started from the application
					// context, not from an activity.
					intent.getRealIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ContextHelper.getApplicationContext().startActivity(intent.getRealIntent());
				} else if (_buttonState == EServerButtonStatus.External) {
					Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_updateUrl));
					// The intent starts only if some app can handle it; otherwise the click opens
					// nothing. Other statuses open nothing either.
					if (IntentHelper.isIntentAvailable(ContextHelper.getApplicationContext(), storeIntent)) {
						storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ContextHelper.getApplicationContext().startActivity(storeIntent);
					}
				}
			}
			break;
		default:
			break;
		}

		if (_listener != null) {
			_listener.buttonClick(v, v.getId());
		}
		
	}
}
