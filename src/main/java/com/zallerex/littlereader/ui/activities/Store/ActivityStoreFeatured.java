/*
 * Hosts the featured section of the store: a ViewPager of latest, popular and offers pages with a
 * swipey tab strip, plus a product details panel when the layout has the featured details
 * container. onCreateView sets up the pager, tabs and panel, and must precede the other calls that
 * use the pager. Each page view gets this object as its parent and reports clicks to itemClicked,
 * which fills the panel or starts ActivityStoreProductDetails. The selection is a static field
 * shared across instances, and the pager adapter records the primary page so actionMenuClicked can
 * reach it.
 */
package com.zallerex.littlereader.ui.activities.Store;

import android.content.Context;
import android.content.Intent;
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

public class ActivityStoreFeatured extends LinearLayout implements IStoreProductsListParent, IStoreFragmentActionsExtended {

    private SwipeyTabsView _mSwipeyTabs;
    private SwipeyTabsAdapter _mSwipeyTabsAdapter;
    private ViewPager _mPager;
    private FeaturedPagerAdapter _mPagerAdapter;
    /**
     * Read after the LinearLayout super constructor has run, so getResources() works here. Its
     * length is the page count, and its entries label the tabs and the details title.
     */
    private String[] _mTitles = getResources().getStringArray(R.array.store_tab_featured_sub_tab_names);
    private ITabListener _listener;
    private EStoreTabs _currentTabType;
    /**
     * Static, so the selection outlives a rebuild of this view, and onCreateView uses it to
     * restore the panel.
     */
    private static SAProductMain _selected;
    private StoreFragmentProductDetails _productDetails;
    private LayoutInflater _inflater;

    public ActivityStoreFeatured(Context context) {
        super(context);
    }

    public ActivityStoreFeatured(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityStoreFeatured(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void refreshProgress(boolean inProgress) {
        if (_listener != null) {
            _listener.refreshProgress(inProgress);
        }
    }

    /**
     * Unknown indexes fall back to Featured_Latest, so setPrimaryItem always derives a featured
     * tab.
     */
    private static EStoreTabs getTabTypeByIndex(int index) {
        switch (index) {
            case 0:
                return EStoreTabs.Featured_Latest;
            case 1:
                return EStoreTabs.Featured_Popular;
            case 2:
                return EStoreTabs.Featured_Offers;
            default:
                return EStoreTabs.Featured_Latest;
        }
    }

    /**
     * Non-featured and unknown tabs map to page 0.
     */
    private static int getIndexByTabType(EStoreTabs type) {
        switch (type) {
            case Featured_Latest:
                return 0;
            case Featured_Popular:
                return 1;
            case Featured_Offers:
                return 2;
            default:
                return 0;
        }
    }

    @Override
    public IStoreCellItem getSelected() {
        return _selected;
    }

    /**
     * Handles products, updates and courses; any other cell type is ignored. A nonzero preview
     * type needs the extended layout, so a panel of the other kind is removed, inflated again,
     * initialised and added back before the product is shown.
     */
    @Override
    public void itemClicked(IStoreCellItem obj) {
        if (obj.itemType() == EStoreCellType.Product || obj.itemType() == EStoreCellType.Update || obj.itemType() == EStoreCellType.Course) {
            _selected = (SAProductMain) obj;
            if (_productDetails != null) {
                boolean isAdvanced = _selected.getSpecificPreviewType() != 0;
                if (_productDetails.IsAdvanced != isAdvanced) {
                    ((ViewGroup) findViewById(R.id.content_featured_details_view)).removeView(_productDetails);
                    _productDetails = ((StoreFragmentProductDetails) _inflater.inflate((isAdvanced ?
                            R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details), null, false));
                    _productDetails.IsAdvanced = isAdvanced;
                    _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_featured_details_view), null);
                    ((ViewGroup) findViewById(R.id.content_featured_details_view)).addView(_productDetails);
                }
                _productDetails.putProduct(_selected);
            } else {
                // The details activity reads the product from its static toShow field. For a page
                // titled "Popular", the title extra becomes "Popular Featured".
                ActivityStoreProductDetails.toShow = _selected;
                Intent i = new Intent(ContextHelper.getApplicationContext(), ActivityStoreProductDetails.class);
                i.putExtra("TitleTextExtra", (_mTitles[_mPager.getCurrentItem()] + " Featured"));
                // Required because the activity is started from the application context rather
                // than from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextHelper.getApplicationContext().startActivity(i);
            }
        }
    }

    /**
     * Clears the selection, then calls reloadAll on that page alone. The page is null until the
     * pager has set a primary item, and a null page is skipped.
     */
    @Override
    public void actionMenuClicked(EStoreActionMenuType obj) {
        clearDetailsView();
        // Uses the page view the pager last reported as its primary item.
        IStoreFragmentActions child = (IStoreFragmentActions)_mPagerAdapter._primaryItem;
        if(child != null) child.reloadAll();
    }

    private void clearDetailsView(){
        _selected = null;
        if (_productDetails != null) _productDetails.putProduct(null);
    }

    /**
     * Sends a Refresh menu action to every page view attached to the pager, not only the visible
     * one.
     */
    @Override
    public void reloadAll() {
        clearDetailsView();
        for (int i = 0; i < _mPager.getChildCount(); i++) {
            IStoreFragmentActions child = (IStoreFragmentActions)_mPager.getChildAt(i);
            if(child != null) child.actionMenuClicked(EStoreActionMenuType.Refresh);

        }
    }

    /**
     * Builds the pager and tabs, then the panel when its container exists. A stored selection with
     * a nonzero preview type gets the extended layout, and an existing panel of the wrong kind is
     * swapped out. Without the container, the panel reference is dropped, so itemClicked falls
     * back to the activity.
     */
    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;
        _mPager = (ViewPager) findViewById(R.id.pager);
        _mPagerAdapter = new FeaturedPagerAdapter(this);
        _mPager.setAdapter(_mPagerAdapter);
        _mPager.setPageMargin(1);

        _mSwipeyTabs = (SwipeyTabsView) findViewById(R.id.swipey_tabs);
        _mSwipeyTabsAdapter = new SwipeyTabsAdapter(inflater);
        _mSwipeyTabs.setAdapter(_mSwipeyTabsAdapter);
        _mSwipeyTabs.setViewPager(_mPager);

        boolean left_view_available = findViewById(R.id.content_featured_details_view) != null;

        if (left_view_available) {
            boolean isAdvanced = _selected != null && _selected.getSpecificPreviewType() != 0;
            if (_productDetails == null) {
                _productDetails = ((StoreFragmentProductDetails) inflater.inflate((isAdvanced ?
                        R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details), null, false));
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_featured_details_view), null);
                ((ViewGroup) findViewById(R.id.content_featured_details_view)).addView(_productDetails);
            } else if (_productDetails.IsAdvanced != isAdvanced) {
                ((ViewGroup) findViewById(R.id.content_featured_details_view)).removeView(_productDetails);
                _productDetails = ((StoreFragmentProductDetails) inflater.inflate((isAdvanced ?
                        R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details), null, false));
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_featured_details_view), null);
                ((ViewGroup) findViewById(R.id.content_featured_details_view)).addView(_productDetails);
            }
            // Restores the static selection into the panel, or passes null as clearDetailsView
            // does.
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
     * A null type keeps the current tab, and Featured_Latest is used when none is set yet.
     * getIndexByTabType always yields 0 to 2 here, so setCurrentItem is always called.
     */
    @Override
    public void setCurrentTab(EStoreTabs type) {
        if (type != null) {
            if (_currentTabType != type)
                _currentTabType = type;
        }
        if (_currentTabType == null) _currentTabType = EStoreTabs.Featured_Latest;

        _mPager.setCurrentItem(getIndexByTabType(_currentTabType));
    }

    /**
     * Inflates one page layout per position, gives each page this view as its parent and runs its
     * onCreateView. It keeps the primary page for actionMenuClicked.
     */
    public class FeaturedPagerAdapter extends PagerAdapter {

        private ActivityStoreFeatured _parent;
        private Object _primaryItem;

        public FeaturedPagerAdapter(ActivityStoreFeatured parent) {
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

        /**
         * The container is cast to ViewGroup to add the page. The page is then given its parent
         * and set up, so it must implement IStoreSubCategories and IStoreFragmentActions.
         */
        @Override
        public Object instantiateItem(View collection, int position) {
            View v = null;
            if (position >= 0) {
                int id = getTabResources(position);
                v = _inflater.inflate(id, null, false);
                ((ViewGroup) collection).addView(v);
                ((IStoreSubCategories) v).set_parent(_parent);
                ((IStoreFragmentActions)v).onCreateView(_inflater,null,null);
            }
            return v;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        /**
         * Stores the object the pager reports as primary. The listener hears tabChanged only when
         * the tab type derived from the current item differs from the stored one.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            _primaryItem = object;
            EStoreTabs currentTabType = getTabTypeByIndex(_mPager.getCurrentItem());
            if (currentTabType != _currentTabType) {
                _currentTabType = currentTabType;
                if (_listener != null) _listener.tabChanged(_currentTabType);
            }
        }
    }

    /**
     * Supplies one tab button per position, labelled from the title array; a position past its end
     * stays unlabelled.
     */
    public class SwipeyTabsAdapter implements TabsAdapter {

        LayoutInflater _inflater;

        public SwipeyTabsAdapter(LayoutInflater inflater) {
            _inflater = inflater;
        }

        @Override
        public View getView(int position) {
            SwipeyTabButton tab = (SwipeyTabButton) _inflater.inflate(R.layout.tab_swipey, null);
            if (position < _mTitles.length) {
                tab.setText(_mTitles[position]);
            }
            return tab;
        }
    }

    /**
     * Position 1 is popular and 2 is offers. Index 0 and any other index fall back to the
     * latest-news layout, so inflation always has a layout to use.
     */
    private static int getTabResources(int index){
        int result;
        switch (index){
            case 1:
                result = R.layout.layout_store_featured_popular;
                break;
            case 2:
                result = R.layout.layout_store_featured_offers;
                break;
            default:
                result = R.layout.layout_store_featured_news;
                break;
        }
        return result;
    }

    @Override
    public void scrolledToEnd() {

    }

    @Override
    public void viewWasCreated() {

    }
    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return null;
    }
}
