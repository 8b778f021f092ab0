/*
 * Explicit intent that starts ServiceImport with the "ImportFiles" action, passing a file path, a
 * product id, an int state and a Messenger the service can use to send messages back to the
 * caller's Handler.
 */
package com.zallerex.littlereader.intents;

import android.content.Intent;
import android.os.Messenger;

import com.zallerex.littlereader.import_content.ServiceImport;

public class IntentImport extends AdvancedIntent {
    public static final String Action = "ImportFiles";

    @Override
    protected Class getIntentClass() {
        return ServiceImport.class;
    }

    public IntentImport() {
        super();
    }

    public IntentImport(Intent intent) {
        super(intent);
    }

    private final String FilePath = "File";
    /**
     * This String field shares the Messenger type's name; Java resolves each use by context, so
     * parameter and return types still mean android.os.Messenger.
     */
    private final String Messenger = "Messenger";
    private final String ProductId = "ProductId";
    private final String State = "State";

    public void setFilePath(String filePath) {
        intent().putExtra(FilePath, filePath);
    }

    public String getFilePath() {
        return intent().getStringExtra(FilePath);
    }

    public void setMessenger(Messenger messenger) {
        intent().putExtra(Messenger, messenger);
    }

    public Messenger getMessenger() {
        return intent().getParcelableExtra(Messenger);
    }

    public void setProductId(String productId) {
        intent().putExtra(ProductId, productId);
    }

    public String getProductId() {
        return intent().getStringExtra(ProductId);
    }

    public void setState(int state) {
        intent().putExtra(State, state);
    }

    /**
     * Returns 0 when no state was stored; the string getters return null.
     */
    public int getState() {
        return intent().getIntExtra(State, 0);
    }

    @Override
    public String getAction() {
        return Action;
    }
}
