/*
 * Wraps a single Intent that subclasses fill and read through typed extra accessors.
 * getIntentClass picks its shape: a non-null class gives an explicit intent built with a context,
 * and null gives an implicit intent holding only the action. The building constructors prepare an
 * intent to send, while the Intent constructor wraps one already received, so getters read what
 * the sender stored.
 */
package com.zallerex.littlereader.intents;

import android.content.Context;
import android.content.Intent;

import com.zallerex.littlereader.help_classes.ContextHelper;

public abstract class AdvancedIntent {
    private Intent _realIntent;
    protected Context _context;
    protected abstract Class getIntentClass();
    public abstract String getAction();

    /**
     * Subclass overrides run here before subclass fields are assigned, so getAction and
     * getIntentClass must return literals or compile-time constants.
     */
    public AdvancedIntent() {
        if (getIntentClass() != null) {
            _realIntent = new Intent(getContext(), getIntentClass());
            _realIntent.setAction(getAction());
        } else
            _realIntent = new Intent(getAction());
    }

    /**
     * Used for actions computed from constructor arguments: the caller passes the action in, and
     * getAction is not consulted.
     */
    protected AdvancedIntent(String action) {
        if (getIntentClass() != null) {
            _realIntent = new Intent(getContext(), getIntentClass());
            _realIntent.setAction(action);
        } else
            _realIntent = new Intent(action);
    }

    public AdvancedIntent(Intent intent) {
        _realIntent = intent;
    }

    public AdvancedIntent(Context context) {
        _context = context;
        if (getIntentClass() != null) {
            _realIntent = new Intent(getContext(), getIntentClass());
            _realIntent.setAction(getAction());
        } else
            _realIntent = new Intent(getAction());
    }

    protected Intent intent() {
        return _realIntent;
    }
    public Intent getRealIntent() { return _realIntent; }

    /**
     * With no context given, the application context from ContextHelper is fetched once and kept.
     */
    private Context getContext() {
        if (_context == null) {
            _context = ContextHelper.getApplicationContext();
        }
        return _context;
    }
}
