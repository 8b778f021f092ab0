/*
 * Explicit intent that opens ActivityServerMessage with a null action and the content of one
 * message screen: title, summary, header, button text, button state, a URL for the button and a
 * flag about internet availability.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;

import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.ui.activities.ActivityServerMessage;

public class IntentServerMessage extends AdvancedIntent {
    public IntentServerMessage() {
        super();
    }

    public IntentServerMessage(Intent intent) {
        super(intent);
    }

    @Override
    protected Class getIntentClass() {
        return ActivityServerMessage.class;
    }

    /**
     * Key strings for the extras; each setter and its getter share one key, so changing a key here
     * changes both sides together.
     */
    private final String TextTitle = "TextTitle";
    private final String TextSummary = "TextSummary";
    private final String TextButton = "TextButton";
    private final String StateButton = "StateButton";
    private final String UrlButtonAction = "UrlButtonAction";
    private final String TextHeader = "TextHeader";
    private final String IsInternetAvailableMessage = "IsInternetAvailableMessage";

    public void setTextTitle(String textTitle) {
        intent().putExtra(TextTitle, textTitle);
    }

    public String getTextTitle() {
        return intent().getStringExtra(TextTitle);
    }

    public void setTextSummary(String textSummary) {
        intent().putExtra(TextSummary, textSummary);
    }

    public String getTextSummary() {
        return intent().getStringExtra(TextSummary);
    }

    public void setTextButton(String textButton) {
        intent().putExtra(TextButton, textButton);
    }

    public String getTextButton() {
        return intent().getStringExtra(TextButton);
    }

    /**
     * The button state travels as its int value; getStateButton rebuilds it with fromInt and uses
     * Hidden's value when nothing was stored.
     */
    public void setStateButton(StoreCommon.EServerButtonStatus status) {
        intent().putExtra(StateButton, status.value);
    }

    public StoreCommon.EServerButtonStatus getStateButton() {
        int status = intent().getIntExtra(StateButton, StoreCommon.EServerButtonStatus.Hidden.value);
        return StoreCommon.EServerButtonStatus.fromInt(status);
    }

    public void setUrlButtonAction(String urlAction) {
        intent().putExtra(UrlButtonAction, urlAction);
    }

    /**
     * Like the other text getters, returns null when the extra is absent.
     */
    public String getUrlButtonAction() {
        return intent().getStringExtra(UrlButtonAction);
    }

    public void setTextHeader(String header) {
        intent().putExtra(TextHeader, header);
    }

    public String getTextHeader() {
        return intent().getStringExtra(TextHeader);
    }

    public void setIsInternetAvailableMessage(boolean isInternetAvailable) {
        intent().putExtra(IsInternetAvailableMessage, isInternetAvailable);
    }

    public boolean getIsInternetAvailableMessage() {
        // Reads false when the flag was never set.
        return intent().getBooleanExtra(IsInternetAvailableMessage, false);
    }

    @Override
    public String getAction() {
        // A null action leaves the explicit intent to reach ActivityServerMessage by its class
        // alone.
        return null;
    }
}
