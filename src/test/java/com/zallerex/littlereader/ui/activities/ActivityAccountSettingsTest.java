/*
 * Drives the account settings screen under Robolectric against the stub server that the rule
 * provides, and checks three paths. The first signs in through the choices dialog and the sign-in
 * form. The second removes a signed-in or half-broken account with the row's remove icon. The
 * third binds AuthenticationService and calls addAccount and getAuthToken directly. Results are
 * read back through AccountHelper, SettingsHelper and the platform AccountManager, not only
 * through the screen. The private helpers find the account row, its remove icon and the showing
 * form, and Response records what the authenticator sends back.
 */
package com.zallerex.littlereader.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.ListView;

import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import com.zallerex.littlereader.authentication.AuthenticationService;
import com.zallerex.littlereader.help_classes.AccountHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.ui.custom.AdvancedImageButton;
import com.zallerex.littlereader.ui.custom.ViewRegister;
import com.zallerex.littlereaderandroid.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;


/** The vendor account: sign-in against the server, sign-out, and the account manager's authenticator. */
@RunWith(AppTestRunner.class)
public class ActivityAccountSettingsTest
{
	/**
	 * Account type the authenticator XML must declare and under which the device account is
	 * stored; every AccountManager lookup here filters by it.
	 */
	private static final String TYPE = "com.zallerex.android";
	/**
	 * Gives each test the stub server that sign-in talks to.
	 */
	@Rule
	public final AppHost.ServerRule stub = new AppHost.ServerRule();

	/** A wrong password is refused; the right one signs in, keeps the hash and adds the device account. */
	@Test
	public void signInWithEmailAndPassword() throws Exception
	{
		ActivityAccountSettings screen = Robolectric.buildActivity(ActivityAccountSettings.class).setup().get();
		// Before any sign-in the single account row is titled with the sign_in string; after
		// success it takes the account name, as checked at the end.
		assertEquals(AppHost.app().getString(R.string.sign_in), row(screen).getTitle());
		Prefs.click(screen, AppHost.app().getString(R.string.sign_in));
		// Clicking the row opens a list of sign-in choices; item 0 leads to the e-mail and
		// password form that signIn fills, and pump lets that form show.
		ListView choices = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		choices.performItemClick(null, 0, choices.getAdapter().getItemId(0));
		AppHost.pump();

		// The mixed-case e-mail matters: after success the stored e-mail and the hash input are
		// both lower case.
		signIn("Tester@Demo.example", "wrong");
		// The refusal is seen only through the toast, so the test polls for up to 20000 ms while
		// the server answers; the account state must still be EAccountNotExist afterwards.
		assertTrue(AppHost.runUntil(() -> AppHost.app().getString(R.string.email_or_password_is_not_valid).equals(ShadowToast.getTextOfLatestToast()), 20000));
		assertEquals(AccountHelper.EAccountState.EAccountNotExist, AccountHelper.getAccountState());

		// The form opens again with the e-mail kept.
		signIn(null, "TEST_ACCOUNT_PASSWORD");
		assertTrue(AppHost.runUntil(() -> AccountHelper.getAccountState() == AccountHelper.EAccountState.EAvailable, 20000));
		// Expected hash is SHA-1 over the lower-cased e-mail followed by the password, in
		// lower-case hex; the same string must be in settings and be the AccountManager password.
		String hash = sha1("tester@demo.example" + "TEST_ACCOUNT_PASSWORD");
		assertEquals(hash, SettingsHelper.getSettingsUser().getUserHash());
		assertEquals("tester@demo.example", SettingsHelper.getSettingsUser().getUserEmail());
		Account[] accounts = AccountManager.get(AppHost.app()).getAccountsByType(TYPE);
		assertEquals(1, accounts.length);
		// Exactly one account of TYPE exists, and it is named "Tester", not by the full e-mail.
		assertEquals("Tester", accounts[0].name);
		assertEquals(hash, AccountManager.get(AppHost.app()).getPassword(accounts[0]));
		assertEquals("Tester", row(screen).getTitle());
	}

	/** The signed-in row needs two taps on its remove icon; a broken sign-in (no hash) goes with one. */
	@Test
	public void signOutAndClearBrokenSignIn()
	{
		// Seeds a signed-in account directly, without the server.
		AccountHelper.saveAuthData("", "42", "Tester", "tester@demo.example", "abc");
		ActivityAccountSettings screen = Robolectric.buildActivity(ActivityAccountSettings.class).setup().get();
		assertEquals("Tester", row(screen).getTitle());
		AdvancedImageButton remove = removeIcon(screen);
		// The first tap leaves the account available, and only the second removes it. Pump runs
		// what that tap posts before the state, the AccountManager and the row title are checked.
		remove.performClick();
		assertEquals(AccountHelper.EAccountState.EAvailable, AccountHelper.getAccountState());
		remove.performClick();
		AppHost.pump();
		assertEquals(AccountHelper.EAccountState.EAccountNotExist, AccountHelper.getAccountState());
		assertEquals(0, AccountManager.get(AppHost.app()).getAccountsByType(TYPE).length);
		assertEquals(AppHost.app().getString(R.string.sign_in), row(screen).getTitle());

		// A refused sign-in keeps the e-mail but drops the hash: the row reports a problem.
		AccountHelper.saveAuthData("", "42", "Tester", "tester@demo.example", "abc");
		AccountHelper.resetAccount(false);
		// A new screen is built so its row is created from the broken state; here a single tap on
		// the icon clears the account.
		screen = Robolectric.buildActivity(ActivityAccountSettings.class).setup().get();
		assertEquals(AppHost.app().getString(R.string.problem_account), row(screen).getTitle());
		removeIcon(screen).performClick();
		AppHost.pump();
		assertEquals(AccountHelper.EAccountState.EAccountNotExist, AccountHelper.getAccountState());
	}

	/** The manifest's authenticator for the account type hands "add account" to the sign-in screen. */
	@Test
	public void authenticatorOpensSignInAndGivesTokens() throws Exception
	{
		// Finds the authenticator XML the way AccountManager does: the service's meta-data under
		// AUTHENTICATOR_META_DATA_NAME holds the XML's resource id.
		ComponentName component = new ComponentName(AppHost.app(), AuthenticationService.class);
		ServiceInfo info = AppHost.app().getPackageManager().getServiceInfo(component, PackageManager.GET_META_DATA);
		XmlResourceParser xml = AppHost.app().getResources().getXml(info.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
		// The parser starts before the first tag, so it is advanced to the root element before its
		// name and the android-namespace accountType attribute are read.
		while (xml.getEventType() != XmlPullParser.START_TAG)
			xml.next();
		assertEquals("account-authenticator", xml.getName());
		assertEquals(TYPE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

		// Calls through the framework's authenticator binder check that the caller holds
		// ACCOUNT_MANAGER, so the permission is granted before binding.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		// Binds with the authenticator action and wraps the binder as IAccountAuthenticator, the
		// same interface AccountManager calls.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				Robolectric.buildService(AuthenticationService.class).create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
		Response response = new Response();
		// addAccount answers through onResult with an intent under KEY_INTENT, which must point at
		// the settings screen.
		authenticator.addAccount(response, TYPE, null, null, new Bundle());
		Intent intent = response.result.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(ActivityAccountSettings.class.getName(), intent.getComponent().getClassName());

		// The screen tells the account manager it goes on, and offers the sign-in choices at once.
		AppHost.start(intent);
		assertTrue(response.continued);
		Dialog choices = ShadowDialog.getLatestDialog();
		assertTrue(choices.isShowing());
		assertNotNull(AppHost.find(choices.getWindow().getDecorView(), ListView.class));

		Account account = new Account("Tester", TYPE);
		// getAuthToken needs an existing account, so one is added explicitly first; the token
		// returned must be the fixed value checked.
		AccountManager.get(AppHost.app()).addAccountExplicitly(account, "abc", null);
		response = new Response();
		authenticator.getAuthToken(response, account, "default", new Bundle());
		assertEquals("authenticated", response.result.getString(AccountManager.KEY_AUTHTOKEN));
	}

	private static Preference row(ActivityAccountSettings screen)
	{
		// The account row is the first preference of root_category; every check of its title or
		// view goes through this.
		return ((PreferenceCategory) screen.findPreference("root_category")).getPreference(0);
	}

	private static AdvancedImageButton removeIcon(ActivityAccountSettings screen)
	{
		// The remove icon is searched for inside the view the row builds for the screen's list.
		return AppHost.find(row(screen).getView(null, screen.getListView()), AdvancedImageButton.class);
	}

	/** Fills the sign-in form now showing (a null e-mail keeps what it holds) and taps OK. */
	private static void signIn(String email, String password)
	{
		// Assumes the latest dialog is the form; anything else showing fails on the cast.
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewRegister register = AppHost.find(form.getWindow().getDecorView(), ViewRegister.class);
		if (email != null)
			register.setEmail(email);
		register.setPassword(password);
		Prefs.clickButton(AlertDialog.BUTTON_POSITIVE);
	}

	private static String sha1(String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two lower-case hex digits, and Formatter prints a negative byte as
		// unsigned, so (byte) -1 gives "ff" and the 20-byte digest gives 40 characters.
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1)))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/**
	 * The test reads the fields right after each call, so it relies on the answer arriving before
	 * the call returns.
	 */
	private static class Response extends IAccountAuthenticatorResponse.Stub
	{
		Bundle result;
		boolean continued;

		@Override
		public void onResult(Bundle value)
		{
			result = value;
		}

		@Override
		public void onRequestContinued()
		{
			continued = true;
		}

		@Override
		public void onError(int code, String message)
		{
			// Any error reported by the authenticator fails the test with its message.
			throw new AssertionError(message);
		}
	}
}
