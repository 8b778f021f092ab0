/*
 * Hosts the downloads section of the store as a layout: a ViewPager of download pages with a
 * swipey tab strip above it, plus an in-place product details panel when the layout has the
 * landscape left container. onCreateView must run before the pager-dependent methods, because it
 * looks up the pager and tabs, builds both adapters and sets up the panel. Each page view gets
 * this object as its parent and reports clicks to itemClicked, which either fills the panel or
 * starts ActivityStoreProductDetails. The clicked item lives in a static field shared by all
 * instances, and a broadcast receiver clears it when that product is deleted.
 */
package com.zallerex.littlereader.ui.activities.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreCellType;
import com.zallerex.littlereader.StoreApi.StoreCommon.IStoreCellItem;
import com.zallerex.littlereader.StoreApi.WrapperProductMain;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActions;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActionsExtended;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore.EStoreActionMenuType;
import com.zallerex.littlereader.ui.activities.Store.ActivityStore.EStoreTabs;
import com.zallerex.littlereader.ui.custom.Store.StoreFragmentProductDetails;
import com.zallerex.littlereader.viewpager.extensions.SwipeyTabButton;
import com.zallerex.littlereader.viewpager.extensions.SwipeyTabsView;
import com.zallerex.littlereader.viewpager.extensions.TabsAdapter;
import com.zallerex.littlereaderandroid.R;

public class ActivityStoreDownloads extends LinearLayout implements IStoreProductsListParent, IStoreFragmentActionsExtended {

    private SwipeyTabsView _mSwipeyTabs;
    private SwipeyTabsAdapter _mSwipeyTabsAdapter;
    private ViewPager _mPager;
    private DownloadsPagerAdapter _mPagerAdapter;
    /**
     * Field initializers run after the LinearLayout super constructor returns, so getResources()
     * is usable here. The array length sets the page count, and each entry labels a tab and the
     * details activity title.
     */
    public String[] _mTitles = getResources().getStringArray(R.array.store_tab_downloads_sub_tab_names);
    private ITabListener _listener;
    private EStoreTabs _currentTabType;
    /**
     * Static, so the last clicked download survives a rebuild of this view, and onCreateView reads
     * it back to refill the panel.
     */
    private static WrapperProductMain _selected;
    /**
     * Non-null only while the layout has the landscape left container; itemClicked uses that to
     * choose between the panel and the separate activity.
     */
    private StoreFragmentProductDetails _productDetails;
    private LayoutInflater _inflater;
    /**
     * Non-null only while registered with the application context; onDetachedFromWindow and
     * finalize unregister it and reset it to null.
     */
    private BroadcastReceiver _productRemoveReceiver;

    public ActivityStoreDownloads(Context context) {
        super(context);
    }

    public ActivityStoreDownloads(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityStoreDownloads(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public IStoreCellItem getSelected() {
        return _selected;
    }

    @Override
    public void refreshProgress(boolean inProgress) {
        if (_listener != null) {
            _listener.refreshProgress(inProgress);
        }
    }

    /**
     * Only items of type Downloads are handled; other cell types are ignored. A nonzero preview
     * type needs the extended layout. When the panel's IsAdvanced differs, the panel is removed,
     * inflated again from the other layout, initialised against the container and added back
     * before the product is shown.
     */
    @Override
    public void itemClicked(IStoreCellItem obj) {
        if (obj.itemType() == EStoreCellType.Downloads) {
            _selected = (WrapperProductMain) obj;
            if (_productDetails != null) {
                boolean isAdvanced = _selected.getSpecificPreviewType() != 0;
                if (_productDetails.IsAdvanced != isAdvanced) {
                    ((ViewGroup) findViewById(R.id.content_store_downloads_landscape_left)).removeView(_productDetails);
                    _productDetails = ((StoreFragmentProductDetails) _inflater.inflate((isAdvanced ?
                            R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details), null, false));
                    _productDetails.IsAdvanced = isAdvanced;
                    _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_store_downloads_landscape_left), null);
                    ((ViewGroup) findViewById(R.id.content_store_downloads_landscape_left)).addView(_productDetails);
                }
                _productDetails.putProduct((SAProductMain) obj);
            } else {
                // The details activity takes the product from its static toShow field, not from
                // the intent, so toShow is set before the start. For a page titled "All", the
                // title extra becomes "All Downloads".
                ActivityStoreProductDetails.toShow = _selected;
                Intent i = new Intent(ContextHelper.getApplicationContext(), ActivityStoreProductDetails.class);
                i.putExtra("TitleTextExtra", ( _mTitles[_mPager.getCurrentItem()] + " Downloads"));

                // An activity started from the application context rather than from an activity
                // needs NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ContextHelper.getApplicationContext().startActivity(i);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (_productRemoveReceiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);
            _productRemoveReceiver = null;
        }
        super.finalize();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (_productRemoveReceiver == null && _mSwipeyTabs != null) registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (_productRemoveReceiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);
            _productRemoveReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Unregisters any current receiver, then registers a new one for the AfterDeleteProduct action
     * on the application context.
     */
    private void registerReceiver() {
        if (_productRemoveReceiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);
        }
        _productRemoveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("AfterDeleteProduct")) {
                    if (_selected == null) return;
                    String strBundle = intent.getStringExtra("id");
                    String productId = _selected.getProductId();
                    // The selection is cleared only on an exact id match; a null or empty id on
                    // either side leaves it as it is.
                    if (strBundle != null && !strBundle.isEmpty() && productId != null && !productId.isEmpty() && strBundle.compareTo(productId) == 0) {
                        // Queued on the tab view, so the selection and panel are cleared on the UI
                        // thread after onReceive returns.
                        _mSwipeyTabs.post(new Runnable() {
                            @Override
                            public void run() {
                                _selected = null;
                                clearDetailsView();
                            }
                        });

                    }
                }
            }
        };
        // Called on every onCreateView. Each call unregisters the previous receiver before
        // replacing the field.
        ContextHelper.getApplicationContext().registerReceiver(_productRemoveReceiver, new IntentFilter("AfterDeleteProduct"));
    }

    /**
     * Maps the two download tabs to pager indexes 0 and 1. Any other tab gives -1, and
     * setCurrentTab then leaves the pager where it is.
     */
    private static int getIndexByTabType(EStoreTabs type) {
        switch (type) {
            case Downloads_All:
                return 0;
            case Downloads_Active:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Inverse of getIndexByTabType. Indexes other than 0 and 1 give NotDefined, which
     * setPrimaryItem skips.
     */
    private static EStoreTabs getTabTypeByIndex(int index) {
        switch (index) {
            case 0:
                return EStoreTabs.Downloads_All;
            case 1:
                return EStoreTabs.Downloads_Active;
            default:
                return EStoreTabs.NotDefined;
        }
    }

    @Override
    public void reloadAll() {
        clearDetailsView();
        int index = _mPager.getCurrentItem();
        if (index > 0) index = 1;
        IStoreFragmentActions child = (IStoreFragmentActions)_mPager.getChildAt(index);
        if(child != null) child.reloadAll();
    }

    private void clearDetailsView(){
        _selected = null;
        if (_productDetails != null) _productDetails.putProduct(null);
    }

    /**
     * Uses the same child lookup as reloadAll, without clamping, and forwards the menu action. An
     * index at or past the child count gives null, which is skipped.
     */
    @Override
    public void actionMenuClicked(EStoreActionMenuType obj) {
        clearDetailsView();
        int index = _mPager.getCurrentItem();
        IStoreFragmentActions child = (IStoreFragmentActions)_mPager.getChildAt(index);
        if(child != null) child.actionMenuClicked(obj);
    }

    @Override
    public void scrolledToEnd() {

    }

    @Override
    public void viewWasCreated() {

    }

    /**
     * The receiver is registered first, so deletions are tracked from setup on. With a stored
     * selection whose preview type is nonzero, the extended panel layout is used, and an existing
     * panel of the wrong kind is swapped out. Without the container, the panel reference is
     * dropped, so itemClicked falls back to the activity.
     */
    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;
        // listen for deleted products
        registerReceiver();

        _mPager = (ViewPager) findViewById(R.id.lessons_pager);
        _mPagerAdapter = new DownloadsPagerAdapter(this);
        _mPager.setAdapter(_mPagerAdapter);
        _mPager.setPageMargin(1);

        _mSwipeyTabs = (SwipeyTabsView) findViewById(R.id.lessons_swipey_tabs);
        _mSwipeyTabsAdapter = new SwipeyTabsAdapter(_inflater);
        _mSwipeyTabs.setAdapter(_mSwipeyTabsAdapter);
        _mSwipeyTabs.setViewPager(_mPager);

        boolean left_view_available = findViewById(R.id.content_store_downloads_landscape_left) != null;

        if (left_view_available) {
            boolean isAdvanced = _selected != null && _selected.getSpecificPreviewType() != 0;
            if (_productDetails == null) {
                _productDetails = ((StoreFragmentProductDetails) inflater.inflate((isAdvanced ?
                        R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details), null, false));
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_store_downloads_landscape_left), null);
                ((ViewGroup) findViewById(R.id.content_store_downloads_landscape_left)).addView(_productDetails);
            } else if (_productDetails.IsAdvanced != isAdvanced) {
                ((ViewGroup) findViewById(R.id.content_store_downloads_landscape_left)).removeView(_productDetails);
                _productDetails = ((StoreFragmentProductDetails) inflater.inflate((isAdvanced ?
                        R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details), null, false));
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_store_downloads_landscape_left), null);
                ((ViewGroup) findViewById(R.id.content_store_downloads_landscape_left)).addView(_productDetails);
            }
            // Restores the static selection into the panel; when it is null this matches what
            // clearDetailsView passes.
            _productDetails.putProduct(_selected);
        } else {
            if (_productDetails != null)
                _productDetails = null;
        }
    }

    @Override
    public void setTabListener(ITabListener listener) {
        _listener = listener;
    }

    @Override
    public EStoreTabs getSelectedTabType() {
        return _currentTabType;
    }

    /**
     * A null type keeps the current tab. If none is set yet, Lessons_Words is stored;
     * getIndexByTabType maps that to -1, so the pager is not moved. A page switch also needs more
     * child views than the index, so index 1 needs at least two attached pages.
     */
    @Override
    public void setCurrentTab(EStoreTabs type) {
        if (type != null) {
            if (_currentTabType != type)
                _currentTabType = type;
        }
        if (_currentTabType == null) _currentTabType = EStoreTabs.Lessons_Words;
        int index = getIndexByTabType(_currentTabType);
        if (index >= 0) {
            if(_mPager.getChildCount() > index){

                _mPager.setCurrentItem(index);
            }
        }
    }

    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return null;
    }

    /**
     * Builds each page by inflating its layout, giving it this view as its parent and running its
     * onCreateView. The page count follows the title array.
     */
    public class DownloadsPagerAdapter extends PagerAdapter {

        private ActivityStoreDownloads _parent;

        public DownloadsPagerAdapter(ActivityStoreDownloads parent) {
            _parent = parent;
        }

        @Override
        public int getCount() {
            return _mTitles.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v.equals(o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            if (position >= 0) {
                v = createView(position);
                container.addView(v);
            }
            return v;
        }

        /**
         * The inflated page must implement both IStoreSubCategories and IStoreFragmentActions for
         * the casts to succeed. An index without a layout returns null.
         */
        private View createView(int index) {
            int id = getTabResources(index);
            View v = null;
            if (id != -1) {
                v = _inflater.inflate(id, null, false);
                ((IStoreSubCategories) v).set_parent(_parent);
                ((IStoreFragmentActions)v).onCreateView(_inflater,null,null);
            }
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The current item gives the tab type. NotDefined is skipped, and the listener hears
         * tabChanged only when the type really changes, so repeated calls for the same page fire
         * nothing.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            int i = _mPager.getCurrentItem();
            EStoreTabs currentTabType = ActivityStoreDownloads.getTabTypeByIndex(i);
            if (currentTabType != EStoreTabs.NotDefined && currentTabType != _currentTabType) {
                _currentTabType = currentTabType;
                if (_listener != null) _listener.tabChanged(_currentTabType);
            }
        }
    }

    /**
     * Supplies one tab button per position, labelled from the title array; a position past the
     * array's end gets an unlabelled button.
     */
    public class SwipeyTabsAdapter implements TabsAdapter {

        private LayoutInflater inflater;

        public SwipeyTabsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getView(int position) {
            SwipeyTabButton tab = (SwipeyTabButton) inflater.inflate(R.layout.tab_swipey, null);
            if (position < _mTitles.length) {
                tab.setText(_mTitles[position]);
            }
            return tab;
        }
    }

    /**
     * Returns -1 for any index but 0 and 1; createView then skips inflation.
     */
    private static int getTabResources(int index){
        int result = -1;
        switch (index){
            case 0:
                result = R.layout.layout_store_downloads_all;
                break;
            case 1:
                result = R.layout.layout_store_downloads_active;
                break;
        }
        return result;
    }
}
