/*
 * Decides from a store products response when to show the app-update dialog, and keeps at most one
 * dialog open through a lazily created singleton. checkResponse saves forced-update data as JSON
 * in settings. checkForceUpdateComplete later compares the saved version with the running one and
 * keeps showing the dialog while they are equal. showUpdateDialog builds the dialog only on
 * ActivityHome, and from any other activity it restarts ActivityHome and returns. _dlgUpdate and
 * _updateContentView are set and cleared together: by the dialog's cancel and dismiss listeners,
 * by a button click, or by resetDialog.
 */
package com.zallerex.littlereader.help_classes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.zallerex.littlereader.StoreApi.SAResponseProducts;
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.ui.activities.ActivityHome;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.ui.custom.Store.DialogView;
import com.zallerex.littlereader.ui.custom.UpdateContentView;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * сервис для показа диалога обновления
 */
public class UpdateCheckService implements UpdateContentView.IUpdateContentViewListener {

    private static UpdateCheckService _instance;

    public static UpdateCheckService getInstance() {
        if (_instance == null) {
            _instance = new UpdateCheckService();
        }

        return _instance;
    }


    private Dialog _dlgUpdate;
    /**
     * Once set it is never cleared, so checkResponse attempts the forced dialog at most once for
     * the life of this instance.
     */
    private boolean _isShowedMessageForceByThisSession;
    //флаг что диалог показали за время сессии
    private boolean _isShowedMessageNoForceByThisSession;

    /**
     * A stored forced-update JSON is dropped, and any open dialog closed, as soon as the response
     * stops marking the update as forced. A null flag counts as not forced here.
     */
    public void checkResponse(SAResponseProducts products){
        if(SettingsHelper.getSettingsUtils().getJsonForceUpdate() != null && !SettingsHelper.getSettingsUtils().getJsonForceUpdate().isEmpty()){
            if(products.getUpdateIsForce() == null || !products.getUpdateIsForce()){
                SettingsHelper.getSettingsUtils().setJsonForceUpdate("");

                if(_dlgUpdate != null) {
                    _dlgUpdate.dismiss();
                    _dlgUpdate = null;

                    _updateContentView = null;
                }
            }
        }

        // With a null force flag, only the cleanup above runs.
        if(products.getUpdateIsForce() != null){
            //обновление принудительное
            if(products.getUpdateIsForce()){
                // A forced update overrides any earlier do-not-show choice. The JSON saved next
                // records the running version for checkForceUpdateComplete.
                SettingsHelper.getSettingsUtils().setDoNotShowMessage(false);
                SettingsHelper.getSettingsUtils().setDateDoNotShowMessage(new Date(2001, 1, 1));

                ForceUpdateData forceUpdateData = new ForceUpdateData(products.getUpdateIsForce(), products.getUpdateBtnStatus(),
                        products.getUpdateHeader(), products.getUpdateMessage(), products.getUpdateBtnTxt(),
                        products.getUpdateUrl(), products.getUpdateDetails(), My.Application.getVersionString());
                String jsonForceUpdate = forceUpdateData.getJson();
                SettingsHelper.getSettingsUtils().setJsonForceUpdate(jsonForceUpdate);

                // The JSON is refreshed on every forced response, but the dialog is shown at most
                // once per session.
                if(_isShowedMessageForceByThisSession){
                    return;
                }
                _isShowedMessageForceByThisSession = true;

                showUpdateDialog(products.getUpdateMessage(), products.getUpdateDetails(), products.getUpdateBtnTxt(),
                        products.getUpdateUrl(), products.getUpdateBtnStatus(), products.getUpdateHeader(), products.getUpdateIsForce());
            } else {
                //обновление не принудительное

                if(_isShowedMessageNoForceByThisSession){
                    return;
                }
                // The flag is set before the date checks, so a response those checks suppress is
                // not looked at again in this session.
                _isShowedMessageNoForceByThisSession = true;


                // With do-not-show set, the dialog shows while now is not after the do-not-show
                // date. After that date, at least 7 whole days must have passed since the
                // request-download date. Then a remind-later date still in the future allows the
                // dialog, while a past one needs at least one whole day since it.
                if(SettingsHelper.getSettingsUtils().isDoNotShowMessage() && SettingsHelper.getSettingsUtils().getDateDoNotShowMessage() != null){
                    Date now = new Date();
                    if(now.after(SettingsHelper.getSettingsUtils().getDateDoNotShowMessage())){
                        //определяем время между запросом и текущем временем
                        //если прошло не более 7 дней, показывать диалог не нужно
                        long diff = now.getTime() - SettingsHelper.getSettingsUtils().getRequestDownloadDate().getTime();
                        // convert truncates, so 6 days 23 hours counts as 6 and the dialog is not
                        // shown.
                        long longDiffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                        if(longDiffDays >= 7){
                            //прошло как минимум 7 дней


                            if(now.after(SettingsHelper.getSettingsUtils().getDateRemindLaterMessage())) {
                                //проверка что прошло один день с последней ненажатой кнопки
                                long diff2 = now.getTime() - SettingsHelper.getSettingsUtils().getDateRemindLaterMessage().getTime();
                                long longDiffRemindDays = TimeUnit.DAYS.convert(diff2, TimeUnit.MILLISECONDS);
                                if(longDiffRemindDays >= 1){
                                    //сделать один день задержки от последней нажатой кнопки
                                    showUpdateDialog(products.getUpdateMessage(), products.getUpdateDetails(), products.getUpdateBtnTxt(),
                                            products.getUpdateUrl(), products.getUpdateBtnStatus(), products.getUpdateHeader(), products.getUpdateIsForce());
                                }

                            } else {
                                showUpdateDialog(products.getUpdateMessage(), products.getUpdateDetails(), products.getUpdateBtnTxt(),
                                        products.getUpdateUrl(), products.getUpdateBtnStatus(), products.getUpdateHeader(), products.getUpdateIsForce());
                            }


                        }
                    } else{
                        showUpdateDialog(products.getUpdateMessage(), products.getUpdateDetails(), products.getUpdateBtnTxt(),
                                products.getUpdateUrl(), products.getUpdateBtnStatus(), products.getUpdateHeader(), products.getUpdateIsForce());
                    }
                }  else{
                    // Without a do-not-show choice, or without its date, the dialog is shown
                    // directly.
                    showUpdateDialog(products.getUpdateMessage(), products.getUpdateDetails(), products.getUpdateBtnTxt(),
                            products.getUpdateUrl(), products.getUpdateBtnStatus(), products.getUpdateHeader(), products.getUpdateIsForce());
                }
            }
        }
    }

    /**
     * Returns false and shows the dialog again while the saved forced-update version equals the
     * running version. A different or null saved version is treated as done, so the JSON is
     * cleared and true is returned. True is also returned when nothing is saved.
     */
    public boolean checkForceUpdateComplete(){

        if(SettingsHelper.getSettingsUtils().getJsonForceUpdate() != null && !SettingsHelper.getSettingsUtils().getJsonForceUpdate().isEmpty()) {

            ForceUpdateData forceUpdateData = new ForceUpdateData(SettingsHelper.getSettingsUtils().getJsonForceUpdate());

            if(forceUpdateData.getVersionBeforeUpdate() != null && forceUpdateData.getVersionBeforeUpdate().compareTo(My.Application.getVersionString()) == 0) {
                showUpdateDialog(forceUpdateData.getUpdateMessage(), forceUpdateData.getUpdateDetails(), forceUpdateData.getUpdateBtnTxt(),
                        forceUpdateData.getUpdateUrl(), forceUpdateData.getUpdateBtnType(), forceUpdateData.getUpdateHeader(), forceUpdateData.getUpdateIsForce());
                return false;
            }
            else {
                SettingsHelper.getSettingsUtils().setJsonForceUpdate("");
            }
        }
        return true;
    }

    /**
     * Drops the references without dismissing, so the next showUpdateDialog builds a new dialog
     * even if the old window is still open.
     */
    public void resetDialog(){
        if(_dlgUpdate != null) {
            _dlgUpdate = null;
            _updateContentView = null;
        }
    }

    private UpdateContentView _updateContentView;

    /**
     * отображается диалоговое окно
     */
    private void showUpdateDialog(String message, String details, String urlTxt, String url, StoreCommon.EServerButtonStatus type, String header, Boolean isForce){

        // With no current activity, ActivityHome is started from the application context, which
        // needs FLAG_ACTIVITY_NEW_TASK. Otherwise it is started from the current activity, which
        // is then finished. In both cases no dialog is shown on this call.
        if( ContextHelper.getApplication().getCurrentActivity() == null
                || ContextHelper.getApplication().getCurrentActivity().getClass() != ActivityHome.class){
            //start activity home and finish current activity
            //show dialog in home activity, if it need


            if(ContextHelper.getApplication().getCurrentActivity() == null){
                Intent intent = new Intent(ContextHelper.getApplicationContext(), ActivityHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextHelper.getApplicationContext().startActivity(intent);

                return;
            }

            Intent intent = new Intent(ContextHelper.getApplicationContext(), ActivityHome.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ContextHelper.getApplication().getCurrentActivity().startActivity(intent);
            ContextHelper.getApplication().getCurrentActivity().finish();
            return;
        }

        // If a dialog is already open, its content is re-initialized in place instead of opening a
        // second dialog.
        if (_dlgUpdate != null && _updateContentView != null) {
            _updateContentView.initContentView(isForce, message, details, url, type,
                    ContextHelper.getApplicationContext().getString(R.string.do_not_show_again), ContextHelper.getApplicationContext().getString(R.string.remind_me_later), urlTxt);
            _updateContentView.setListener(this);
            return;
        }
        // DialogView gets the application context, while the content view and the dialog use the
        // current activity, which is ActivityHome at this point.
        DialogView dv = new DialogView(ContextHelper.getApplicationContext());
        dv.setTitle(header);

        _updateContentView = new UpdateContentView(ContextHelper.getApplication().getCurrentActivity());
        _updateContentView.initContentView(isForce, message, details, url, type,
                ContextHelper.getApplicationContext().getString(R.string.do_not_show_again), ContextHelper.getApplicationContext().getString(R.string.remind_me_later), urlTxt);
        _updateContentView.setListener(this);
        dv.setContentView(_updateContentView);
        _dlgUpdate = Dialogs.showAlertDialogCustom(ContextHelper.getApplication().getCurrentActivity(), dv);
        // Both listeners clear the references, so the next call creates a fresh dialog instead of
        // updating a closed one.
        _dlgUpdate.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _dlgUpdate = null;
                _updateContentView = null;
            }
        });
        _dlgUpdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _dlgUpdate = null;
                _updateContentView = null;
            }
        });
    }

    @Override
    public void buttonClick(View view, int radioId) {
        // The three button ids fall through to one branch that only closes the dialog, and other
        // ids are ignored. The dismiss listener also clears the fields, so the nulling here
        // repeats that work.
        switch (radioId) {
            case R.id.button:

            case R.id.button1:

            case R.id.button2:

                if(_dlgUpdate != null) {
                    _dlgUpdate.dismiss();
                    _dlgUpdate = null;

                    _updateContentView = null;
                }
                break;
        }
    }


}
