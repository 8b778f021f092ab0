/*
 * Static helpers for Android dialogs: alert dialogs with optional buttons, a parental gate that
 * runs a callback after its view reports acceptance, a dialog hosting a DialogView, and an
 * indeterminate progress dialog that can't be cancelled. Every helper shows its dialog and returns
 * it, except createAlertDialog, which returns it unshown.
 */
package com.zallerex.littlereader.ui.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.Window;

import com.zallerex.littlereader.ui.custom.Store.DialogView;
import com.zallerex.littlereaderandroid.R;

import java.util.Map;

public class Dialogs {
	/**
	 * A button is added only when its title is non-null: never as negative, later as neutral,
	 * market as positive.
	 */
	public static AlertDialog showAlertDialog(Activity context, String title, String msg,
											  String gotoMarketButtonTitle,
											  OnClickListener gotoMarketListener,
											  String laterButtonTitle,
											  OnClickListener laterListener,
											  String neverButtonTitle,
											  OnClickListener neverListener) {
		Builder builder = new Builder(context);
		builder.setMessage(msg);
		builder.setTitle(title);
		if (neverButtonTitle != null) {
			builder.setNegativeButton(neverButtonTitle, neverListener);
		}
		if (laterButtonTitle != null) {
			builder.setNeutralButton(laterButtonTitle, laterListener);
		}
		if (gotoMarketButtonTitle != null) {
			builder.setPositiveButton(gotoMarketButtonTitle, gotoMarketListener);
		}
		return builder.show();
	}

	/**
	 * The numeric gate is the one used here; the touching variant wires the same callbacks to a
	 * different view.
	 */
	public static Dialog showParentAllGate(Context context, DialogInterface.OnClickListener onClickListener) {
		return showParentAllGateNumeric(context, onClickListener);
	}

	/**
	 * On acceptance the dialog is dismissed first and the listener then gets which 0; cancelling
	 * or touching outside only dismisses, without calling the listener.
	 */
	public static Dialog showParentAllGateTouching(Context context, final DialogInterface.OnClickListener onClickListener) {
		final Dialog dialog = new Dialog(context, R.style.dialogBackDark);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ViewParentAllGateTouching.createView(context, new ViewParentAllGateTouching.IViewParentAllGateListener() {
			@Override
			public void accepted() {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (onClickListener != null) {
					onClickListener.onClick(dialog, 0);
				}
			}

			@Override
			public void canceled() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}));

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return dialog;
	}

	/**
	 * Same flow as the touching gate: acceptance dismisses, then calls the listener with which 0;
	 * cancel or an outside touch only dismisses.
	 */
	public static Dialog showParentAllGateNumeric(Context context, final DialogInterface.OnClickListener onClickListener) {
		final Dialog dialog = new Dialog(context, R.style.dialogBackDark);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(ViewParentAllGateNumeric.createView(context, new ViewParentAllGateNumeric.IViewParentAllGateListener() {
			@Override
			public void accepted() {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (onClickListener != null) {
					onClickListener.onClick(dialog, 0);
				}
			}

			@Override
			public void canceled() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}));

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return dialog;
	}

	/**
	 * Button texts come from the map keyed by DialogInterface button constants, so a missing key
	 * gives null text; the dialog can be cancelled only when a cancel listener is given.
	 */
	public static AlertDialog createAlertDialog(Activity context, String title, String message, Map<Integer, String> buttonsMap,
	 											 OnClickListener buttonsListener, OnCancelListener cancelListener) {
		Builder builder = new Builder(context);
		builder.setMessage(message).setTitle(title)
				.setPositiveButton(buttonsMap.get(DialogInterface.BUTTON_POSITIVE), buttonsListener)
				.setNeutralButton(buttonsMap.get(DialogInterface.BUTTON_NEUTRAL), buttonsListener)
				.setNegativeButton(buttonsMap.get(DialogInterface.BUTTON_NEGATIVE), buttonsListener)
				.setCancelable(cancelListener != null)
				.setOnCancelListener(cancelListener);
		return builder.create();
	}

	public static AlertDialog showAlertDialog(Activity context, View view, String title,
			String gotoMarketButtonTitle, OnClickListener gotoMarketListener,
			String laterButtonTitle, OnClickListener laterListener) {
		Builder builder = new Builder(context);
		builder.setView(view);
		builder.setTitle(title);
		if (laterButtonTitle != null) {
			builder.setNegativeButton(laterButtonTitle, laterListener);
		}
		if (gotoMarketButtonTitle != null) {
			builder.setPositiveButton(gotoMarketButtonTitle, gotoMarketListener);
		}
		return builder.show();
	}

	/**
	 * The view receives its dialog before prepareLayout runs, and the dialog is shown last.
	 */
	public static Dialog showAlertDialogCustom(Activity context, DialogView view) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		view.setAlertDialog(dialog);
		view.prepareLayout();
		dialog.show();
			
		return dialog;
	}

	/**
	 * Null number and percent formats hide the progress counters; since neither back nor an
	 * outside touch cancels it, the caller must dismiss the returned dialog.
	 */
	public static Dialog showProgressDialog(Context context, String title,
			String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setIndeterminate(true);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgressNumberFormat(null);
		dialog.setProgressPercentFormat(null);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
