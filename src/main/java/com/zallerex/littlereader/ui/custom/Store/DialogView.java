/*
 * Builds the body of a custom dialog from a title, one content view and a list of buttons. The
 * buttons are recorded first and turned into views only by prepareLayout. Each button carries its
 * entry as its tag, and the single click handler here reads it back, calls the entry's listener
 * with the dialog and the entry id, then dismisses. An entry with no listener cancels instead.
 * setAlertDialog must run before any click for the dialog to close.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the app's custom dialogs: a title, a content view and a row of buttons. It is shown by
 * Dialogs.showAlertDialogCustom, which hands it the dialog and calls prepareLayout.
 */
public class DialogView extends LinearLayout implements View.OnClickListener {
	private final TextView _txtTitle;
	private final FrameLayout _pnlContent;
	private final LinearLayout _pnlButtons;
	/**
	 * Kept in insertion order, which becomes the left-to-right order of the buttons.
	 */
	private final List<ButtonEntry> _buttons = new ArrayList<ButtonEntry>();
	/**
	 * Null until setAlertDialog; clicks then still call listeners but close nothing.
	 */
	private Dialog _dialog;

	public DialogView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// attachToRoot is true, so the layout's views become children of this LinearLayout and the
		// lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_dialog_view, this, true);
		_txtTitle = (TextView) findViewById(R.id.txtDialogTitle);
		_pnlContent = (FrameLayout) findViewById(R.id.pnlDialogContent);
		_pnlButtons = (LinearLayout) findViewById(R.id.pnlDialogButtons);
	}

	public void setTitle(String title) {
		_txtTitle.setText(title);
	}

	/**
	 * A button without a listener cancels the dialog, so the owner's cancel listener runs.
	 */
	public void addButton(int id, String text, DialogInterface.OnClickListener listener) {
		_buttons.add(new ButtonEntry(id, text, listener));
	}

	public void setContentView(View view) {
		// Holds one content view at a time; a second call replaces the first.
		_pnlContent.removeAllViews();
		_pnlContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAlertDialog(Dialog dialog) {
		_dialog = dialog;
	}

	/**
	 * Hides an empty title and creates the buttons added so far.
	 */
	public void prepareLayout() {
		_txtTitle.setVisibility(_txtTitle.getText().length() == 0 ? View.GONE : View.VISIBLE);

		// Cleared first, so calling prepareLayout again does not duplicate buttons.
		_pnlButtons.removeAllViews();
		for (ButtonEntry entry : _buttons) {
			Button button = new Button(getContext());
			button.setText(entry.text);
			button.setTag(entry);
			button.setOnClickListener(this);
			// A width of 0 with weight 1 gives every button an equal share of the row.
			_pnlButtons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		_pnlButtons.setVisibility(_buttons.isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		ButtonEntry entry = (ButtonEntry) v.getTag();
		if (entry.listener == null) {
			if (_dialog != null)
				_dialog.cancel();
			return;
		}

		// Dismiss rather than cancel, so choosing a button does not also fire the cancel listener.
		entry.listener.onClick(_dialog, entry.id);
		if (_dialog != null)
			_dialog.dismiss();
	}

	private static class ButtonEntry {
		private final int id;
		private final String text;
		private final DialogInterface.OnClickListener listener;

		private ButtonEntry(int id, String text, DialogInterface.OnClickListener listener) {
			this.id = id;
			this.text = text;
			this.listener = listener;
		}
	}
}
