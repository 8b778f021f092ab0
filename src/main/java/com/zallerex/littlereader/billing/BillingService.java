/*
 * Keeps a single Google Play billing procedure for the whole app. The first getBillingProcedure
 * call creates and starts it, and later calls return the same object. stopBillingProcedure stops
 * and drops it, so the next call builds and starts a fresh one.
 */
package com.zallerex.littlereader.billing;

import com.zallerex.littlereader.billing.procedures.BillingProcedureGooglePlay;
import com.zallerex.littlereader.help_classes.ContextHelper;

public class BillingService
{
    private BillingProcedure _currentProcedure;
    private static BillingService _instance = new BillingService();

    public static BillingProcedure getBillingProcedure()
    {
        return _instance.getBillingProcedureInner();
    }

    private BillingProcedure getBillingProcedureInner()
    {
        if (_currentProcedure == null)
        {
            // Built on the application context rather than any caller's context.
            _currentProcedure = new BillingProcedureGooglePlay(ContextHelper.getApplicationContext());

            _currentProcedure.start();
        }

        return _currentProcedure;
    }

    public static void stopBillingProcedure()
    {
        _instance.stopBillingProcedureInner();
    }

    private void stopBillingProcedureInner()
    {
        if (_currentProcedure != null)
        {
            _currentProcedure.stop();
            // Cleared so the next getBillingProcedure creates a new procedure instead of returning
            // the stopped one.
            _currentProcedure = null;
        }
    }
}
