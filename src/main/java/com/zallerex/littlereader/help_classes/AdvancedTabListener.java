package com.zallerex.littlereader.help_classes;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * A {@link ActionBar.TabListener} that creates fragments from a given class and
 * places them in the activity's content view.
 */
public class AdvancedTabListener<T extends Fragment> implements ActionBar.TabListener {
	/**
	 * Created lazily on first selection unless supplied through the second constructor, then
	 * reused for later selections.
	 */
	private Fragment mFragment;
	private final Activity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	private ITabListener _listener;
		
	/**
	 * Constructor used each time a new tab is created.
	 * 
	 * @param activity
	 *            The host Activity, used to instantiate the fragment
	 * @param tag
	 *            The identifier tag for the fragment
	 * @param clz
	 *            The fragment's Class, used to instantiate the fragment
	 */
	public AdvancedTabListener(Activity activity, String tag, Class<T> clz, ITabListener listener) {
		this(activity, tag, clz, listener, null);
	}

	/**
	 * Constructor to pass fragment from outside
	 */
	public AdvancedTabListener(Activity activity, String tag, Class<T> clz, ITabListener listener, Fragment f) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		_listener = listener;
		// A fragment passed in is attached on selection and not added, so it must already be in
		// the fragment manager.
		mFragment = f;
	}

	
	public static final int TAB_SELECTED = 1;
	public static final int TAB_UNSELECTED = 2;

	public interface ITabListener {
		boolean actionOccurred(Fragment fragment, int actionId);
	}

	/* The following are each of the ActionBar.TabListener callbacks */

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Check if the fragment is already initialized
		if (mFragment == null) {
			// If not, instantiate and add it to the activity
			mFragment = Fragment.instantiate(mActivity, mClass.getName());
			//set startup bundle
			final Bundle bundle = new Bundle();
			// Set only for fragments created here, letting the fragment tell a fresh instance from
			// a reattached one.
			bundle.putBoolean("NeedCreate", true);
			mFragment.setArguments(bundle);
			// Added under mTag into the activity content view; later selections attach the same
			// instance.
			ft.add(android.R.id.content, mFragment, mTag);
		} else {
			// If it exists, simply attach it in order to show it
			ft.attach(mFragment);
		}
		// The listener's boolean result is ignored.
		if (_listener != null)
			_listener.actionOccurred(mFragment, TAB_SELECTED);
	}



	/**
	 * The listener is told even when no fragment exists yet, in which case it receives null.
	 */
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (mFragment != null) {
			// Detach the fragment, because another one is being attached
			ft.detach(mFragment);
		}
		if (_listener != null)
			_listener.actionOccurred(mFragment, TAB_UNSELECTED);

	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
}
