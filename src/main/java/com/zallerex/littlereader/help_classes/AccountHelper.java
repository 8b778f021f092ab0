/*
 * Keeps the signed-in user's name, hash, id, email and affiliate in the user settings, and mirrors
 * them as an account of AccuntType in the Android AccountManager, with the hash as its password.
 * saveAuthData merges new values and adds the account, and resetAccount clears them. Both log a
 * Flurry event and end in notifyChanges, which drops the store cache and passes a state code to
 * every registered listener.
 */
package com.zallerex.littlereader.help_classes;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Handler;

import com.zallerex.littlereader.StoreApi.SARequestService;
import com.flurry.android.FlurryAgent;

import java.util.Collection;
import java.util.HashMap;

public class AccountHelper {
	public static final String AccuntType = "com.zallerex.android";
	/**
	 * Codes sent to IAccountListener.accountChanged: 2 after sign-in, 3 after a reset that clears
	 * only the hash, and 4 after a full reset.
	 */
	public static final int ACCOUNT_ADD = 2;
	public static final int ACCOUNT_RESET = 3;
	public static final int ACCOUNT_RESET_FULL = 4;

	public enum EAccountState {
		EAccountNotExist, EAvailable, ENotAvailable
	}

	public static EAccountState getAccountState() {
		if (SettingsHelper.getSettingsUser().getUserName().isEmpty()
				|| SettingsHelper.getSettingsUser().getUserHash().isEmpty()
				|| SettingsHelper.getSettingsUser().getUserId().isEmpty()
				|| SettingsHelper.getSettingsUser().getUserEmail().isEmpty()) {
			// hash is missing but the email is known
			if (SettingsHelper.getSettingsUser().getUserHash().isEmpty()
					&& !SettingsHelper.getSettingsUser().getUserEmail().isEmpty()) {
				return EAccountState.ENotAvailable;
			}
			// not all required data or account not exist
			return EAccountState.EAccountNotExist;
		} else {
			return EAccountState.EAvailable;
		}
	}

	public static void syncAccount() {
		if (SettingsHelper.getSettingsUser().isManagerAccountInit()) {
			final Account[] accounts = AccountManager.get(ContextHelper.getApplicationContext())
					.getAccountsByType(AccuntType);
			final int accontQuality = accounts.length;
		}
	}

	/**
	 * The hash is always cleared, so EAvailable cannot follow. A full reset also empties the other
	 * fields and removes the manager account, which leads to EAccountNotExist; otherwise a
	 * non-empty kept email gives ENotAvailable.
	 */
	public static void resetAccount(boolean isConnectionError) {
		SettingsHelper.getSettingsUser().setUserHash("");
		if (isConnectionError) {
			removeAccountFromManager();
			SettingsHelper.getSettingsUser().setUserEmail("");
			SettingsHelper.getSettingsUser().setUserAffiliate("");
			SettingsHelper.getSettingsUser().setUserId("");
			SettingsHelper.getSettingsUser().setUserName("");
		}
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		if (isConnectionError)
			flurryParams.put("Status", "Removed");
		else
			flurryParams.put("Status", "Problem");
		FlurryAgent.logEvent("BK Account Triggered", flurryParams);
		notifyChanges(isConnectionError ? ACCOUNT_RESET_FULL : ACCOUNT_RESET);
	}

	/**
	 * A null argument keeps the stored value, so passing only a new hash leaves name, email, id
	 * and affiliate as they were.
	 */
	public static void saveAuthData(String affiliateId, String id, String name, String email, String hash) {
		if (hash != null) {
			SettingsHelper.getSettingsUser().setUserHash(hash);
		}
		if (email != null) {
			SettingsHelper.getSettingsUser().setUserEmail(email);
		}
		if (affiliateId != null) {
			SettingsHelper.getSettingsUser().setUserAffiliate(affiliateId);
		}
		if (id != null) {
			SettingsHelper.getSettingsUser().setUserId(id);
		}
		if (name != null) {
			SettingsHelper.getSettingsUser().setUserName(name);
		}
		// Registers the merged stored name and hash rather than the raw arguments, so a null name
		// still uses the previously saved one.
		addAccountToManager(SettingsHelper.getSettingsUser().getUserName(), SettingsHelper.getSettingsUser().getUserHash());
		HashMap<String, String> flurryParams = new HashMap<String, String>();

		flurryParams.put("Status", "Signed in");
		FlurryAgent.logEvent("BK Account Triggered", flurryParams);
		notifyChanges(ACCOUNT_ADD);
	}

	private static void addAccountToManager(String userName, String hashKey) {
		SettingsHelper.getSettingsUser().setManagerAccountInit(true);
		final Account account = new Account(validateName(userName), AccuntType);
		AccountManager.get(ContextHelper.getApplicationContext()).addAccountExplicitly(account, hashKey, null);

	}

	/*
	 * keeps only letters, digits and spaces of the name
	 */
	private static String validateName(String name) {
		// Example: "user-name_1" becomes "username1", and a name with no kept characters gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		for (char ch : name.toCharArray()) {
			if (Character.isLetterOrDigit(ch) || Character.isSpace(ch))
				sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * Removes only the first account of AccuntType, if there is one. The removal finishes
	 * asynchronously and its result is not inspected.
	 */
	private static void removeAccountFromManager() {
		SettingsHelper.getSettingsUser().setManagerAccountInit(false);
		AccountManager accManager = AccountManager.get(ContextHelper.getApplicationContext());
		Account[] accounts = accManager.getAccountsByType(AccuntType);
		Account _acc = null;
		if (accounts.length > 0) {
			_acc = accounts[0];
		}
		// new Handler() binds to the calling thread's Looper, so a full reset must run on a thread
		// that has one.
		if (_acc != null)
			accManager.removeAccount(_acc, new AccountManagerCallback<Boolean>() {

				@Override
				public void run(AccountManagerFuture<Boolean> arg0) {
					// result is equals to true if the account was removed
				}
			}, new Handler());
	}

	/**
	 * The store cache is dropped before any listener runs, and listeners are called in the map's
	 * unspecified order.
	 */
	private static void notifyChanges(int state) {
		if (SARequestService.getInstance() != null) {
			SARequestService.getInstance().removeStoreCache();
		}
		if (getListenersCount() != 0) {
			// The loop walks the live map values, so accountChanged must not add or remove
			// listeners.
			final Collection<IAccountListener> listeners = get_listeners().values();
			for (IAccountListener iAccountListener : listeners) {
				iAccountListener.accountChanged(state);
			}
		}
	}

	/**
	 * Created lazily by get_listeners. Adding under an existing key replaces the earlier listener.
	 */
	public static HashMap<String, IAccountListener> _listeners = null;

	private static HashMap<String, IAccountListener> get_listeners() {
		if (_listeners == null) {
			_listeners = new HashMap<String, IAccountListener>();
		}
		return _listeners;
	}

	private static int getListenersCount() {
		return _listeners == null ? 0 : get_listeners().size();
	}

	public static void addListener(String key, IAccountListener listener) {
		get_listeners().put(key, listener);
	}

	public static void removeListener(String key) {
		get_listeners().remove(key);
	}

	public interface IAccountListener {

		public void accountChanged(int state);
	}
}
