/*
 * Shows a message screen built from an IntentServerMessage. init copies the header, title,
 * summary, button text, button state and action URL into the views and fields. The action button
 * then does one of three things: it opens the store behind a parent gate, opens the URL in the
 * in-app browser, or hands the URL to an external viewer. When the intent marks the message as
 * waiting for internet, onResume opens the gate at once if the device is online; otherwise it
 * listens for network changes until onPause. Opening the store from the gate finishes this screen.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.IntentHelper;
import com.zallerex.littlereader.help_classes.NetworkStateReceiver;
import com.zallerex.littlereader.intents.IntentServerMessage;
import com.zallerex.littlereader.intents.IntentStore;
import com.zallerex.littlereader.intents.IntentWebBrowser;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

public class ActivityServerMessage extends ActivityFlurry implements View.OnClickListener, NetworkStateReceiver.INetworkStateListener{
    /**
     * Raised in onCreate and lowered in onDestroy, so it stays true from the creation of an
     * instance until that instance is destroyed. Being static, it is shared by all instances.
     */
    public static boolean _isShowed = false;

    private TextView _txtTitle;
    private TextView _txtSummary;
    private Button _btnAction;
    private String _urlAction;
    private StoreCommon.EServerButtonStatus _stateButton;
    /**
     * Holds the parent gate dialog while it is on screen. startActivityStore opens a new gate only
     * when this is null, and the dismiss listener clears it, so repeated clicks or network
     * callbacks never stack gates.
     */
    private Dialog _dialogParentAllGate;
    private boolean _isInternetAvailableMessage = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ContextHelper.getApplication().setCurrentActivity(this);
        _isShowed = true;

        IntentServerMessage intentServerMessage = new IntentServerMessage(this.getIntent());

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.layout_server_message);

        _txtTitle = (TextView)findViewById(R.id.txtTitle);
        _txtSummary = (TextView)findViewById(R.id.txtSummary);
        _btnAction = (Button)findViewById(R.id.btnAction);

        _btnAction.setOnClickListener(this);

        init(intentServerMessage);
    }

    private void init(IntentServerMessage intentServerMessage){
        // A null or empty header falls back to the app name for the window title.
        String title = (intentServerMessage.getTextHeader() == null || intentServerMessage.getTextHeader().isEmpty() ? this.getResources().getString(R.string.app_name) : intentServerMessage.getTextHeader());

        this.setTitle(title);
        _txtTitle.setText(intentServerMessage.getTextTitle());
        _txtSummary.setText(intentServerMessage.getTextSummary());
        _btnAction.setText(intentServerMessage.getTextButton());
        // Hidden uses INVISIBLE rather than GONE, so the button keeps its place in the layout.
        // Disabled keeps it visible but unclickable, and every other state shows an enabled
        // button.
        _btnAction.setVisibility(intentServerMessage.getStateButton() == StoreCommon.EServerButtonStatus.Hidden ? View.INVISIBLE : View.VISIBLE);
        _btnAction.setEnabled(intentServerMessage.getStateButton() != StoreCommon.EServerButtonStatus.Disabled);

        _isInternetAvailableMessage = intentServerMessage.getIsInternetAvailableMessage();
        _stateButton = intentServerMessage.getStateButton();
        _urlAction = intentServerMessage.getUrlButtonAction();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The action bar up arrow just closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityServerMessage._isShowed = false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnAction:
                onButtonActionClick();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ContextHelper.getApplication().setCurrentActivity(this);

        // A message that only waits for connectivity opens the store gate as soon as the network is
        // back, either here on resume or later through networkStateChanged.
        if(_isInternetAvailableMessage) {
            if (My.Device.isInternetAvailable()) {
                startActivityStore();
            }else {
                // The listener is keyed by this.toString(), the same key onPause removes, so the
                // registration lasts only while the screen is in the foreground.
                ContextHelper.getApplication().getNetworkStateReceiver().addListener(this.toString(), this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(_isInternetAvailableMessage) {
            // Removal runs under the same condition as registration in onResume, which keeps the
            // two paired.
            ContextHelper.getApplication().getNetworkStateReceiver().removeListener(this.toString());
        }
    }

    private void startActivityStore(){
        if(_dialogParentAllGate == null) {
            _dialogParentAllGate = Dialogs.showParentAllGate(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    IntentStore intentStore = new IntentStore();
                    // Tags the store launch with this screen as its origin.
                    intentStore.setPrevActivity("activityServerMessage");
                    startActivity(intentStore.getRealIntent());
                    // Finishing after the store starts removes this message from the back stack,
                    // so Back from the store does not return to it.
                    ActivityServerMessage.this.finish();
                }
            });

            _dialogParentAllGate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    _dialogParentAllGate = null;
                }
            });
        }
    }

    private void onButtonActionClick(){
        // Default opens the store gate whatever the URL holds. Browser and External need a
        // non-empty URL, and any other state or a missing URL makes the click do nothing.
        if(_stateButton == StoreCommon.EServerButtonStatus.Default){
            startActivityStore();
        }
        else if(_urlAction != null && !_urlAction.isEmpty()){
            if(_stateButton == StoreCommon.EServerButtonStatus.Browser){
                IntentWebBrowser intentWebBrowser = new IntentWebBrowser();
                intentWebBrowser.setUrl(_urlAction);
                startActivity(intentWebBrowser.getRealIntent());
            }
            else if(_stateButton == StoreCommon.EServerButtonStatus.External){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_urlAction));
                // The external view starts only when some activity can handle it, so an unhandled
                // URL is ignored rather than raising an error.
                if(IntentHelper.isIntentAvailable(this, intent)){
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void networkStateChanged(boolean isConnected) {
        // isConnected is not checked, so any network change opens the store gate.
        if(_isInternetAvailableMessage){
            // Because startActivityStore keeps only one gate dialog, several network events while
            // the gate is open still show it just once.
            startActivityStore();
        }
    }
}
