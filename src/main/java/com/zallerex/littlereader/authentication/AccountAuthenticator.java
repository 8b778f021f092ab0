/*
 * Connects the app to the Android account framework. The system calls these methods through the
 * binder the service hands out. Operations that need the user answer with a bundle holding an
 * intent to the account settings screen instead of a result. Adding an account always goes to that
 * screen. Asking for a token first tries a cached token or a stored password, and falls back to
 * the screen only when neither exists. The remaining operations return null.
 */
package com.zallerex.littlereader.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallerex.littlereader.ui.activities.ActivityAccountSettings;

public class AccountAuthenticator extends AbstractAccountAuthenticator
{
    /**
     * Kept so the intents and AccountManager lookups below use the same context the framework
     * passed in.
     */
    private Context mContext;


    public AccountAuthenticator(Context context)
    {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException
    {
        // Returning KEY_INTENT makes AccountManager launch this activity. The response object
        // travels with it so the activity can report the outcome to the waiting caller, and the
        // "account_launcher" extra tags the authenticator as the origin.
        final Intent intent = new Intent(mContext, ActivityAccountSettings.class);
        intent.putExtra("account_launcher", "AccountAuthenticator");
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
    {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        final AccountManager am = AccountManager.get(mContext);
        // peekAuthToken only reads the token already cached for this account and type; it does not
        // fetch a new one.
        String authToken = am.peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(authToken))
        {
            final String password = am.getPassword(account);
            // Any non-empty stored password is enough to issue the fixed token "authenticated". A
            // null or empty password leaves authToken empty, so control falls through to the
            // settings screen.
            if (!TextUtils.isEmpty(password))
                authToken = "authenticated";
        }
        if (!TextUtils.isEmpty(authToken))
        {
            final Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return bundle;
        }
        // Same intent as addAccount, so a missing token and password are resolved by asking the
        // user.
        final Intent intent = new Intent(mContext, ActivityAccountSettings.class);
        intent.putExtra("account_launcher", "AccountAuthenticator");
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType)
    {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException
    {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException
    {
        return null;
    }
}
