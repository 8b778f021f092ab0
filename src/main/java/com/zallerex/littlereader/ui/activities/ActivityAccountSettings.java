/*
 * Shows a preferences screen holding one account entry whose icon, title, summary, click action
 * and trailing remove button all follow the state reported by AccountHelper. Signing in runs from
 * a choice dialog to a credential dialog, then to input checks and a SHA-1 hash of the lowercased
 * email joined to the password, then to an intent sent to SARequestService. A broadcast receiver
 * picks up the finished or failed result and stores the account data. updateCurrentPreference then
 * rebuilds the entry. The pending email and hash live in fields that survive recreation, so the
 * reply is paired with the credentials that were sent, and the dialog fields act as guards so only
 * one dialog is open at a time.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.util.Pair;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Toast;

import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SARequestService.ESARequestType;
import com.zallerex.littlereader.StoreApi.SAResponseUserAuth;
import com.zallerex.littlereader.data_access_layer.AdapterListTwoLines;
import com.zallerex.littlereader.help_classes.AccountHelper;
import com.zallerex.littlereader.help_classes.AccountHelper.EAccountState;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.StringsHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.help_classes.UrlHelper.EHtmlSpecialUrl;
import com.zallerex.littlereader.ui.custom.AdvancedImageButton;
import com.zallerex.littlereader.ui.custom.AdvancedImageButton.IDrawDelegate;
import com.zallerex.littlereader.ui.custom.Dialogs;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedPreferenceButtonExtended;
import com.zallerex.littlereader.ui.custom.Preferences.AdvancedPreferenceButtonExtended.IPrefBtnExtDelegate;
import com.zallerex.littlereader.ui.custom.ViewRegister;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class ActivityAccountSettings extends ActivityPreferenceFlurry
{
	/**
	 * Intent extra key whose value onResume compares with "AccountAuthenticator" and "Store" to
	 * decide whether to open the sign-in choice on its own.
	 */
	public final static String ACCOUNT_LAUNCHER  = "account_launcher";
	
	/**
	 * Integers paired with each row of the choice list and matched against the row id in
	 * showDialogChoice's item listener, so a row and its case must share a value.
	 */
	private static final int NEW_ACCOUNT  = 1;
	private static final int EXIST_ACCOUNT = 2;
	private static final int KM_ACCOUNT = 3;
	
	private Context _context;
	private BroadcastReceiver _receiver;
	/**
	 * Stays -1 until an auth reply arrives; a status of 0 is the only value treated as success.
	 */
	private int _currentAuthState = -1;
	/**
	 * Used as the request name sent to the service and as the suffix of both broadcast actions,
	 * for example "SARequestFinished_" + "auth_req".
	 */
	private static final String REQUEST_AUTH = "auth_req";
	
	/**
	 * Starts from the stored user settings, is replaced by the lowercased email and its hash when
	 * a sign-in starts, and is read back when the reply is saved.
	 */
	private String _authRequestEmail = SettingsHelper.getSettingsUser().getUserEmail();
	private String _authRequestHash = SettingsHelper.getSettingsUser().getUserHash();
	
	/**
	 * The single entry now in the root category, kept so it can be removed before its replacement
	 * is added.
	 */
	private Preference _currentPref;
	private PreferenceCategory _rootCategory;
	private EAccountState _currentAccountState;
	
	private Dialog _progeressDialog;
	private Dialog _dialogChoiceRegister;
	private AdapterListTwoLines _adapterListChoice;
	private AlertDialog _dialogRegister;
	/**
	 * Builds a new view on every call, so each credential dialog starts with its own fields.
	 */
	private ViewRegister getViewRegister()
	{
		return new ViewRegister(_context);
	}
	
	private ListView getViewChoiceRegister()
	{
		ListView view = new ListView(this);
		view.setAdapter(getAdapterChoiceRegister());
		
		return view;
		
	}
	
	/**
	 * Built once and then reused, so the admin row depends on the admin setting as it was at the
	 * first call.
	 */
	private BaseAdapter getAdapterChoiceRegister()
	{
		if (_adapterListChoice == null)
		{
			_adapterListChoice = new AdapterListTwoLines(_context,true);
			
			List<Pair<Integer,Pair<String, String>>> itemsSource = new ArrayList<Pair<Integer,Pair<String,String>>>();
			itemsSource.add(new Pair<Integer, Pair<String, String>>(EXIST_ACCOUNT,new Pair<String, String>(getString(R.string.existing_account_choice), getString(R.string.summary_existing_account))));
			itemsSource.add(new Pair<Integer, Pair<String, String>>(NEW_ACCOUNT,new Pair<String, String>(getString(R.string.not_existing_account_choice), getString(R.string.summary_not_existing_account))));
			
			if (SettingsHelper.getSettingsExtended().isExtUseAdminSettings())
				itemsSource.add(new Pair<Integer, Pair<String, String>>(KM_ACCOUNT,new Pair<String, String>
				("(A) Sign in like tester@demo.example", "tester@demo.example"))); 
			
			_adapterListChoice.setItems(itemsSource);
		}
		
        
		return _adapterListChoice;
	}
	
	/**
	 * The keys "email" and "hash" must match TEMAIL and THASH, which onRestoreInstanceState reads.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("email", _authRequestEmail);
		outState.putString("hash", _authRequestHash);
		super.onSaveInstanceState(outState);
	}
	
	private static final String TEMAIL = "email";
	private static final String THASH = "hash"; 
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to an empty string when the bundle lacks the key.
		_authRequestEmail = savedInstanceState.getString(TEMAIL,"");
		_authRequestHash = savedInstanceState.getString(THASH,"");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ContextHelper.getApplication().setCurrentActivity(this);
		
		// When the platform account authenticator launches the screen, this extra carries its
		// response object; onRequestContinued tells the caller that the request is still in
		// progress.
		Parcelable mAccountAuthenticatorResponse = getIntent().getParcelableExtra("accountAuthenticatorResponse");
		if (mAccountAuthenticatorResponse != null)
			_accountAuthenticatorResponse = new AccountAuthenticatorResponse(mAccountAuthenticatorResponse);
		
		if (_accountAuthenticatorResponse!= null)
        _accountAuthenticatorResponse.onRequestContinued();
		
		_context = this;
		addPreferencesFromResource(R.xml.activity_account_settings);
		
		int padding = (int)getResources().getDimension(R.dimen.settings_padding);
		// Padding goes on the list's parent so the whole preference list is inset on both sides.
		ViewGroup rootView = (ViewGroup)(findViewById(android.R.id.list).getParent());
		rootView.setPadding(padding, 0, padding, 0);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// The receiver is registered here and unregistered in onDestroy, so a reply that arrives
		// while the screen is paused is still handled.
		registerReciever();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		ContextHelper.getApplication().setCurrentActivity(this);
		
		// Syncing before loadControls makes the rebuilt entry show the latest account state.
		AccountHelper.syncAccount();
		loadControls();
		String accountLauncher = getIntent().getStringExtra(ACCOUNT_LAUNCHER);
		// compareTo returning 0 means the strings are equal; a missing extra is null and falls
		// through to the Store check.
		if (accountLauncher != null && accountLauncher.compareTo("AccountAuthenticator") == 0)
		{
			// Reset the launcher so this branch runs only once
			getIntent().putExtra(ACCOUNT_LAUNCHER,"");
			if(AccountHelper.getAccountState() == EAccountState.EAvailable)
			{
				Toast alert = Toast.makeText(_context, getString(R.string.only_one_bk_account_info), Toast.LENGTH_LONG);
				alert.setGravity(Gravity.CENTER, 0, 0);
				alert.show();
				
			}else{
				if (AccountHelper.getAccountState() == EAccountState.EAccountNotExist)
					showDialogChoice();
			}
		}else{
			// This extra is not cleared, so every resume without an account offers the choice
			// again; showDialogChoice returns early if a dialog is already open.
			if (accountLauncher != null && accountLauncher.compareTo("Store") == 0)
			{
				if (AccountHelper.getAccountState() == EAccountState.EAccountNotExist)
					showDialogChoice();
						
			}
		}
		

	}
	
	private void loadControls()
	{
		_rootCategory = (PreferenceCategory)findPreference("root_category");
		updateCurrentPreference();
	
	}
	
	private void updateAccountState()
	{
		_currentAccountState = AccountHelper.getAccountState();
	}
	
	/**
	 * Every getter below switches on _currentAccountState, so updateAccountState must run first; a
	 * switch on a null enum throws NullPointerException.
	 */
	private Preference createCurrentPreference()
	{
		
		AdvancedPreferenceButtonExtended currentPref = new AdvancedPreferenceButtonExtended(this);
		
		
		currentPref.setIcon(getCurrentIcon());
		currentPref.setTitle(getCurrentTitle());
		currentPref.setSummary(getCurrentSummary());
		
		
		currentPref.setOnPreferenceClickListener(getCurrentOnPreferenceClickListener());
		currentPref.setDelegate(getCurrentDelegate());
		
		_currentPref = currentPref;
		
		return _currentPref;
	}
	
	/**
	 * Called after every state change: it reads the state again and swaps the old entry for a new
	 * one, so the category never holds two.
	 */
	private void updateCurrentPreference()
	{
		updateAccountState();
		if (_currentPref != null)
			_rootCategory.removePreference(_currentPref);
		_rootCategory.addPreference(createCurrentPreference());
	}
	
	
	/**
	 * Only EAvailable and ENotAvailable get a delegate with a remove button; EAccountNotExist and
	 * any other state get null.
	 */
	private IPrefBtnExtDelegate getCurrentDelegate()
	{
		switch(_currentAccountState)
		{
			case EAvailable:
				return createExistAccountDelegate();
			case ENotAvailable:
				return createAccountProblemDelegate();
			default:
					return null;
		}
	}
	
	
	/**
	 * For an account in trouble, one tap removes it at once, with no confirmation window.
	 */
	private IPrefBtnExtDelegate createAccountProblemDelegate()
	{
		
		return new IPrefBtnExtDelegate()
		{
			private View createView()
			{
				
				final AdvancedImageButton btn  = new AdvancedImageButton(_context);
				final LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				
				btn.setLayoutParams(imgParams);
				
				
				btn.setImageResource(R.drawable.icon_remove_dark);
				
				btn.setDrawDelegate(new IDrawDelegate()
				{
					
					@Override
					public void onDrawBeforeSuper(Canvas canvas, AdvancedImageButton button)
					{
						// Fills the canvas blue before the image is drawn, so the icon sits on a
						// highlighted background while it is pressed.
						if (button.isTouchedState())
							canvas.drawColor(getResources().getColor(R.color.default_blue));
					}
					
					@Override
					public void onDrawAfterSuper(Canvas canvas, AdvancedImageButton button)
					{
						
					}
				});
				
				btn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Resets the account, then reads the email and hash back from settings so
						// the pending fields and the rebuilt summary match what the reset left.
						AccountHelper.resetAccount(true);
						_authRequestEmail = SettingsHelper.getSettingsUser().getUserEmail();
						_authRequestHash	= SettingsHelper.getSettingsUser().getUserHash();
						
						updateCurrentPreference();
					}
				});
				
				
				return btn;
					
			}
			
			@Override
			public View getActionView()
			{
				return createView();
			}
			
			@Override
			public boolean isHaveExtFunctionality()
			{
				return true;
			}
			
			@Override
			public Integer getPaddingRight()
			{
				return 0;
			}
		};
	
	}
	
	/**
	 * Shared by every remove button; the first tap sets it, and a second tap or the timer below
	 * clears it.
	 */
	private boolean _isRemoveAllowed;
	private IPrefBtnExtDelegate  createExistAccountDelegate()
	{
		return new IPrefBtnExtDelegate()
		{
			
			private View createView()
			{
				
				final AdvancedImageButton btn  = new AdvancedImageButton(_context);
				final LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
				
				btn.setLayoutParams(imgParams);
				
				
				btn.setImageResource(R.drawable.icon_remove_dark);
				
				btn.setDrawDelegate(new IDrawDelegate()
				{
					
					@Override
					public void onDrawBeforeSuper(Canvas canvas, AdvancedImageButton button)
					{
						if (button.isTouchedState())
							canvas.drawColor(getResources().getColor(R.color.default_blue));
					}
					
					@Override
					public void onDrawAfterSuper(Canvas canvas, AdvancedImageButton button)
					{
						
					}
				});
				
				// The first tap arms removal; a second tap before it is disarmed removes the account
				btn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// When the flag is already set, this tap is the second one and performs
						// the removal.
						if (_isRemoveAllowed)
						{
						
							AccountHelper.resetAccount(true);
							_authRequestEmail = SettingsHelper.getSettingsUser().getUserEmail();
							_authRequestHash	= SettingsHelper.getSettingsUser().getUserHash();
						
							updateCurrentPreference();
							
							_isRemoveAllowed = false;
						}
						else
						{
							_isRemoveAllowed = true;
							
							// Timer tasks run off the UI thread, so the toast is posted to the
							// button. Example: first tap at 0 ms, hint toast at 250 ms if still
							// armed, disarm at 2250 ms; a second tap at 1000 ms removes the
							// account, and one before 250 ms also stops the toast.
							Timer timer = new Timer();
							TimerTask task = new TimerTask()
							{
								@Override
								public void run()
								{
									if (_isRemoveAllowed) 
									{
										btn.post(new Runnable()
										{
											
											@Override
											public void run()
											{
												Toast alert = Toast.makeText(_context, getString(R.string.remove_bk_account_info), Toast.LENGTH_LONG);
												alert.setGravity(Gravity.CENTER, 0, 0);
												alert.show();
												
											}
										});
									}
									
									// The disarm delay counts from when the first task runs, so
									// the window is about 2.25 s after the first tap.
									Timer timer = new Timer();
									TimerTask task = new TimerTask()
									{
										
										@Override
										public void run()
										{
											if (_isRemoveAllowed) 
												_isRemoveAllowed = false;
											
										}
									};
									timer.schedule(task, 2000);
								}
							};
							timer.schedule(task, 250);
							
						}
					}
				});
				
				
				return btn;
					
			}
			
			
			@Override
			public View getActionView()
			{
				return createView();
			}
			
			@Override
			public boolean isHaveExtFunctionality()
			{
				return true;
			}
			
			@Override
			public Integer getPaddingRight()
			{
				return 0;
			}
		};
	}

	/**
	 * Returns 0 for any state not listed here.
	 */
	private int getCurrentIcon()
	{
		switch(_currentAccountState)
		{
		case EAvailable:
			return R.drawable.bk_icon_special;
		case ENotAvailable:
			return R.drawable.account_not_available;
		case EAccountNotExist:
			return android.R.drawable.ic_input_add;
		default:
			return 0;
		}
	}
	
	private String getCurrentTitle()
	{
		switch(_currentAccountState)
		{
		case EAvailable:
			return SettingsHelper.getSettingsUser().getUserName();
		case ENotAvailable:
			return getString(R.string.problem_account);
		case EAccountNotExist:
			return getString(R.string.sign_in);
		default:
			return null;
		}
	}
	

	/**
	 * Handles only the action bar's up button, closing the screen; every other item returns false.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		boolean result = false;
		
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				result = true;
				break;
		}
		
		return result;
	}
	
	/**
	 * Both EAvailable and ENotAvailable show the pending email, which after a reset or restore
	 * comes from settings.
	 */
	public String getCurrentSummary()
	{
		
		switch(_currentAccountState)
		{
		case EAvailable:
			return _authRequestEmail;
		case EAccountNotExist:
			return null;
		case ENotAvailable:
			return _authRequestEmail;
		default:
			return null;
		}
	
	}
	
	/**
	 * Only a missing account makes the entry clickable; in every other state the entry gets no
	 * click listener.
	 */
	private OnPreferenceClickListener getCurrentOnPreferenceClickListener()
	{
		switch(_currentAccountState)
		{
		case EAccountNotExist:
			return new OnPreferenceClickListener()
			{
				
				@Override
				public boolean onPreferenceClick(Preference arg0)
				{
					showDialogChoice();
					
					return true;
				}
			};
		default:
			return null;
		}
	}

	
	private void showDialogChoice()
	{
		// Refuses to open while either dialog is open; both fields are set back to null when their
		// dialogs are dismissed.
		if(_dialogRegister != null || _dialogChoiceRegister != null)
			return;
												
		ListView viewRegister = getViewChoiceRegister();
		
		viewRegister.setOnItemClickListener(new OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id)
			{
				HashMap<String, String> flurryParams = new HashMap<String, String>();
				// The row id is cast to int to match the NEW_ACCOUNT, EXIST_ACCOUNT and KM_ACCOUNT
				// constants.
				switch((int)id)
				{
					case NEW_ACCOUNT:
						flurryParams.put("Action", "New Account");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(UrlHelper.getSpecialUrl(EHtmlSpecialUrl.Register)));
						startActivity(intent);
						break;
					case EXIST_ACCOUNT:
						flurryParams.put("Action", "Exist Account");
						// Prefills the pending email and leaves the password empty.
						showDialogAuthorize(getString(R.string.sign_in), _authRequestEmail, "");
						break;
					case KM_ACCOUNT:
						// The admin row skips the credential dialog and goes straight through the
						// same checks and request with fixed credentials.
						startCheckAccountData("tester@demo.example", "TEST_ACCOUNT_PASSWORD");
						break;
				}
				
				FlurryAgent.logEvent("BK Account Dialog", flurryParams);
				
				// Closing here also fires the dismiss listener, which sets the same field to null.
				_dialogChoiceRegister.cancel();
				_dialogChoiceRegister = null;
			}
		});
		
		_dialogChoiceRegister = Dialogs.showAlertDialog(
				this, 
				viewRegister, 
				getString(R.string.add_bk_account), 
				null, 
				null, 
				getString(R.string.cancel),
				null);
		
		_dialogChoiceRegister.setOnDismissListener(new OnDismissListener()
		{
					
			@Override
			public void onDismiss(DialogInterface dialog)
			{
					_dialogChoiceRegister = null;
			}
		});
		
	}
	
	/**
	 * A touch outside cannot close this dialog. OK passes the typed values on, and if they fail
	 * the checks startCheckAccountData reopens this dialog with them filled in.
	 */
	private void showDialogAuthorize(String title,String email,String password)
	{
		
		final ViewRegister register = getViewRegister();
		register.setEmail(email);
		register.setPassword(password);
		
		_dialogRegister = 
		Dialogs.showAlertDialog(
						this, 
						register, 
						title, 
						getString(R.string.ok), 
						new DialogInterface.OnClickListener()
									{
											
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											startCheckAccountData(register.getEmail(), register.getPassword());
										}
									}, 
						getString(R.string.cancel),
						new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// Cancelling only logs an analytics event; the dismiss
											// listener below still clears _dialogRegister.
											HashMap<String, String> flurryParams = new HashMap<String, String>();
											flurryParams.put("Action", "Canceled input");
											
											FlurryAgent.logEvent("BK Account Dialog", flurryParams);
										}
									});
		_dialogRegister.setCanceledOnTouchOutside(false);
		_dialogRegister.setOnDismissListener(new OnDismissListener()
		{
							
			@Override
			public void onDismiss(DialogInterface dialog)
			{
					_dialogRegister = null;
			}
		});
	}

	/**
	 * Listens for both outcome actions of the auth request; any other action only dismisses the
	 * progress dialog.
	 */
	private void registerReciever()
	{
        _receiver = new BroadcastReceiver()
		{
		    @Override
		    public void onReceive(Context context, Intent intent)
		    {
		    	// Dismissed before the action is checked, so the progress dialog closes on success
		    	// and on failure alike.
		    	if ( _progeressDialog != null)
		    		_progeressDialog.dismiss();
		    			
		    	
		    	if (intent.getAction().equals("SARequestFinished_"+REQUEST_AUTH))
		        	requestSuccess(intent);
		        else if(intent.getAction().equals("SARequestFailed_"+REQUEST_AUTH))
		        {
		        	// On a failed request the account is reset without the flag passed by the
		        	// remove buttons, and the entry is rebuilt.
		        	AccountHelper.resetAccount(false);
		        	updateCurrentPreference();
		        	
		        	Toast alert = Toast.makeText(_context, getString(R.string.сheck_your_internet_connection), Toast.LENGTH_LONG);
					alert.setGravity(Gravity.CENTER, 0, 0);
					alert.show();
		        }
		    }
		};
		 
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("SARequestFinished_"+REQUEST_AUTH);
		filter.addAction("SARequestFailed_"+REQUEST_AUTH);
		
		_context.registerReceiver(_receiver , filter);
	}

	/**
	 * Looks up the cached reply by the request name in the broadcast, so it relies on the service
	 * caching under that same name.
	 */
	private void requestSuccess(Intent intent)
	{
		
		String arg = intent.getStringExtra("SARequestName");
		SAResponseUserAuth response = (SAResponseUserAuth) SARequestService.getInstance().getCachedResponse().get(arg);
		
        _currentAuthState = response.getStatus();
    	
        // On status 0 the server's affiliate code, user id and name are saved together with the
        // pending email and hash, not values echoed by the reply.
        if (_currentAuthState == 0)
        {
        	AccountHelper.saveAuthData(response.getAffiliateCode(), response.getUserId(), response.getUserName(), 
        			_authRequestEmail, _authRequestHash);
        	
        	AccountHelper.syncAccount();
        	
        	// A warning appears if the account is still not available after saving and syncing.
        	if (AccountHelper.getAccountState ()!= EAccountState.EAvailable)
        	{
        		Dialogs.showAlertDialog(
					this, 
					getResources().getString(R.string.warning), 
					getResources().getString(R.string.logged_warning),
					getResources().getString(R.string.ok),null,null,null,null,null);
        	}
        }else{
        	// On any non-zero status the account is reset, the sign-in dialog reopens with the
        	// same email, and a toast explains why.
        	AccountHelper.resetAccount(false);
        	
        	showDialogAuthorize(getString(R.string.sign_in), _authRequestEmail, "");
        	Toast alert = Toast.makeText(_context, getString(R.string.email_or_password_is_not_valid), Toast.LENGTH_LONG);
			alert.setGravity(Gravity.CENTER, 0, 0);
			alert.show();
        }
        // Runs for both outcomes so the entry shows the new state.
        updateCurrentPreference();
                	
	}
	
	@Override
	
	protected void onDestroy()
	{
		// Any exception from unregistering is ignored, so super.onDestroy always runs.
		try{
			unregisterReceiver(_receiver);
		}catch(Exception exc){}
		
		super.onDestroy();
	}
	

	private void startCheckAccountData(String email,String password)
	{
		if( !StringsHelper.IsValidEmail(email))
		{
			
			Toast alert = Toast.makeText(_context, getString(R.string.email_is_not_valid), Toast.LENGTH_LONG);
			alert.setGravity(Gravity.CENTER, 0, 0);
			alert.show();
			showDialogAuthorize(getString(R.string.sign_in),email, password);

			return;
		}
		
		// Only an empty password is rejected here; a null password would throw before this check
		// finishes.
		if(password.isEmpty())
		{
			Toast alert = Toast.makeText(_context, getString(R.string.password_field_is_empty), Toast.LENGTH_LONG);
			alert.setGravity(Gravity.CENTER, 0, 0);
			alert.show();
			showDialogAuthorize(getString(R.string.sign_in),email, password);

			return;
		}
		
		String lowerEmail = StringUtils.lowerCase(email);
		
		try{
			String hash =   StringsHelper.CreateSha1(lowerEmail + password);
			
			// Opened before the request is sent and closed by the receiver when either outcome
			// arrives.
			_progeressDialog = Dialogs.showProgressDialog(
				this, 
				getString(R.string.signing_in),
				getString(R.string.signing_in_to_bk_account));

			
			// The pending fields are set before the request starts so requestSuccess saves exactly
			// the credentials that were sent.
			_authRequestEmail = lowerEmail;
			_authRequestHash = hash;
			startAuthRequest(lowerEmail, hash);
		}catch(Exception ex)
		{
			
		}
	}
		
	/**
	 * Starts SARequestService with the user email, hash, request name and type as extras; the name
	 * must equal REQUEST_AUTH for the receiver's actions to match.
	 */
	private void startAuthRequest(String email,String hash)
	{
		Intent intent = new Intent("SARequestSTART");
		intent.putExtra("SARequestUserEmail", email);
		intent.putExtra("SARequestUserHash", hash);
		intent.putExtra("SARequestName", REQUEST_AUTH);
		intent.putExtra("SARequestType", ESARequestType.UserAuth.value);
		intent.setClass(_context, SARequestService.class);
		_context.startService(intent);
	}
		
	
	
	/**
	 * Wraps the platform authenticator response taken from the intent, rejecting null and casting
	 * it, so the caller can pass on that the request continues.
	 */
	class AccountAuthenticatorResponse 
	{

		private final android.accounts.AccountAuthenticatorResponse mResponse;

	    public AccountAuthenticatorResponse(Parcelable response) 
	    {
	        if (response == null) 
	        {
	            throw new NullPointerException();
	        }
	        mResponse = (android.accounts.AccountAuthenticatorResponse) response;
	    }

	    public void onRequestContinued() 
	    {
	        mResponse.onRequestContinued();
	   }
	}
	
	/**
	 * Set in onCreate only when the launch intent carries an authenticator response; otherwise it
	 * stays null.
	 */
	private AccountAuthenticatorResponse _accountAuthenticatorResponse; 

	
}
