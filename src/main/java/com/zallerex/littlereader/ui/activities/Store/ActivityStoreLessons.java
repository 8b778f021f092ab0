/*
 * A LinearLayout that hosts the lessons part of the store: a ViewPager of lesson sub-category
 * pages with a swipeable tab strip, plus the display of the product a user picks. The pages report
 * clicks and progress back through this view, which either fills an inline details panel or, when
 * the layout has no panel, opens ActivityStoreProductDetails with the product handed over in its
 * static field. The pager's primary page receives reload and action-menu calls, and page changes
 * are turned into tab types for the tab listener. onCreateView must run before any method that
 * touches the pager, because it creates the pager and its adapter.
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
import com.zallerex.littlereader.StoreApi.StoreCommon;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActions;
import com.zallerex.littlereader.help_classes.store.IStoreFragmentActionsExtended;
import com.zallerex.littlereader.help_classes.store.IStoreProductsListParent;
import com.zallerex.littlereader.help_classes.store.ITabListener;
import com.zallerex.littlereader.ui.custom.Store.StoreFragmentProductDetails;
import com.zallerex.littlereader.viewpager.extensions.SwipeyTabButton;
import com.zallerex.littlereader.viewpager.extensions.SwipeyTabsView;
import com.zallerex.littlereader.viewpager.extensions.TabsAdapter;
import com.zallerex.littlereaderandroid.R;

public class ActivityStoreLessons extends LinearLayout
    implements  IStoreProductsListParent, IStoreFragmentActionsExtended {

    private LayoutInflater _inflater = null;

    private ViewPager _mPager;
    private LessonsPagerAdapter _mPagerAdapter;
    private SwipeyTabsView _mSwipeyTabs;
    private SwipeyTabsAdapter _mSwipeyTabsAdapter;

    /**
     * Filled in the field initializer, after the LinearLayout constructor has run; its length sets
     * the page count, and it is indexed by pager position for tab labels and the details title.
     */
    private String[] _subTabNames = getResources().getStringArray(R.array.store_tab_lessons_sub_tab_names);
    private ITabListener _listener;
    private ActivityStore.EStoreTabs _currentTabType;

    /**
     * Static, so one selection is shared by every instance and outlives a rebuilt view;
     * onCreateView uses it to restore the details panel.
     */
    private static SAProductMain _selected;
    private StoreFragmentProductDetails _productDetails;

    // ============================================================================================
    private static int getIndexByTabType(ActivityStore.EStoreTabs type)
    {
        // Any type not listed, including Lessons_Words and non-lesson tabs, falls to page 0; a
        // null type throws NullPointerException, as a switch on a null enum does, so setCurrentTab
        // guarantees a non-null value first.
        switch (type)
        {
            case Lessons_Phrases:
                return 1;
            case Lessons_Phonics:
                return 2;
            case Lessons_Stories:
                return 3;
            case Lessons_Other:
                return 4;
            default:
                return 0;
        }
    }

    private static ActivityStore.EStoreTabs getTabTypeByIndex(int index)
    {
        // Inverse of getIndexByTabType for pages 0 to 4; any other index, including negative ones,
        // maps to Lessons_Words.
        switch (index)
        {
            case 1:
                return  ActivityStore.EStoreTabs.Lessons_Phrases;
            case 2:
                return  ActivityStore.EStoreTabs.Lessons_Phonics;
            case 3:
                return  ActivityStore.EStoreTabs.Lessons_Stories;
            case 4:
                return  ActivityStore.EStoreTabs.Lessons_Other;
            default:
                return  ActivityStore.EStoreTabs.Lessons_Words;
        }
    }

    // ------------------------------IStoreProductsListParent------------------------------------------------
    @Override
    public StoreCommon.IStoreCellItem getSelected() {
        return _selected;
    }

    @Override
    public void refreshProgress(boolean refresh) {
        if (_listener != null) {
            _listener.refreshProgress(refresh);
        }
    }
    //-------------------------------------------------------------------------------------------------
    public void itemClicked(StoreCommon.IStoreCellItem item) {

        // Only product, update and course cells are shown; any other cell type is ignored and
        // leaves the current selection as it is.
        if(item.itemType() == StoreCommon.EStoreCellType.Product || item.itemType() == StoreCommon.EStoreCellType.Update || item.itemType() == StoreCommon.EStoreCellType.Course) {
            _selected  = (SAProductMain)item;
            if (_productDetails != null) {
                // A non-zero specific preview type selects the extended details layout.
                boolean isAdvanced = _selected.getSpecificPreviewType() != 0;

                // The existing panel is reused unless its layout kind differs from the one this
                // product needs; in that case it is removed, re-inflated and put back in the same
                // container.
                if(_productDetails.IsAdvanced != isAdvanced){
                    ((ViewGroup)findViewById(R.id.content_lesson_details_view)).removeView(_productDetails);
                    // Inflated without a root and added by hand below, so the new panel takes the
                    // old one's place in the container.
                    _productDetails = (StoreFragmentProductDetails) _inflater.inflate((isAdvanced ?
                                    R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details),
                            null, false);
                    _productDetails.IsAdvanced = isAdvanced;
                    _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_lesson_details_view), null);
                    ((ViewGroup)findViewById(R.id.content_lesson_details_view)).addView(_productDetails);
                }
                _productDetails.putProduct(_selected);
            }
            else
            {
                // Only the title travels in the Intent; the product is handed over through this
                // static field, which the details activity reads when it builds and fills its
                // view.
                ActivityStoreProductDetails.toShow = _selected;
                Intent s = new Intent(ContextHelper.getApplicationContext(), ActivityStoreProductDetails.class);
                // The title is the label of the page currently shown, e.g. page 2 gives the third
                // entry of the sub-tab names array.
                String str = _subTabNames[_mPager.getCurrentItem()];
                s.putExtra(ActivityStoreProductDetails.TitleText, str);
                // Starting an activity from the application context, rather than from an Activity,
                // requires FLAG_ACTIVITY_NEW_TASK.
                s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextHelper.getApplicationContext().startActivity(s);
            }
        }
    }

    /**
     * Drops the shared selection and empties the inline panel, if there is one, so that it no
     * longer shows a product after the list is reloaded or changed by a menu action.
     */
    private void clearDetailsView()
    {
        _selected  = null;
        if(_productDetails != null) {
            _productDetails.putProduct(null);
        }
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public void reloadAll() {
        clearDetailsView();
        // The adapter's primary item is the page currently shown, whatever its slot in the
        // pager's child list.
        IStoreFragmentActions view2 = (IStoreFragmentActions)_mPagerAdapter._primaryItem;
        // Null until the adapter has reported a primary page.
        if(view2 != null){
            view2.reloadAll();
        }
    }
    //-------------------------------------------------------------------------------------------------
    @Override
    public void actionMenuClicked(ActivityStore.EStoreActionMenuType type) {
        clearDetailsView();
        // Same routing as reloadAll: only the visible page receives the action.
        IStoreFragmentActions view2 = (IStoreFragmentActions)_mPagerAdapter._primaryItem;
        if(view2 != null){
            view2.actionMenuClicked(type);
        }
    }
    //---------------------------------Constructor---------------------------------------------------
    public ActivityStoreLessons(Context context) {
        super(context);
    }
    public ActivityStoreLessons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ActivityStoreLessons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _inflater = inflater;
        // These lookups need the layout's children to be present in this view already.
        _mPager = (ViewPager)findViewById(R.id.lessons_pager);
        _mPagerAdapter = new LessonsPagerAdapter();
        _mPager.setAdapter(_mPagerAdapter);
        // A one-pixel gap between pages.
        _mPager.setPageMargin(1);

        _mSwipeyTabs = (SwipeyTabsView)findViewById(R.id.lessons_swipey_tabs);
        _mSwipeyTabsAdapter = new SwipeyTabsAdapter(inflater);
        _mSwipeyTabs.setAdapter(_mSwipeyTabsAdapter);
        _mSwipeyTabs.setViewPager(_mPager);
        // Whether a details panel is shown inline depends only on whether the layout contains this
        // container.
        boolean hasDetailsView = (findViewById(R.id.content_lesson_details_view) != null);

        if(hasDetailsView) {
            // The static selection may come from an earlier instance, so the panel is rebuilt in
            // whichever kind that product needs.
            boolean isAdvanced = _selected != null && _selected.getSpecificPreviewType() != 0;

            if(_productDetails == null) {
                _productDetails = (StoreFragmentProductDetails) inflater.inflate(isAdvanced ? R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details, null, false);
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_lesson_details_view), null);
                ((ViewGroup)findViewById(R.id.content_lesson_details_view)).addView(_productDetails);
            }
            else if(_productDetails.IsAdvanced != isAdvanced) {
                ((ViewGroup)findViewById(R.id.content_lesson_details_view)).removeView(_productDetails);
                _productDetails = (StoreFragmentProductDetails) inflater.inflate((isAdvanced ?
                        R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details), null, false);
                _productDetails.IsAdvanced = isAdvanced;
                _productDetails.onCreateView(_inflater, (ViewGroup) findViewById(R.id.content_lesson_details_view), null);
                ((ViewGroup)findViewById(R.id.content_lesson_details_view)).addView(_productDetails);
            }
            // A null selection leaves the panel empty.
            _productDetails.putProduct(_selected);
        }
        else
        {
            // Dropping the panel makes itemClicked open the separate details activity.
            if (_productDetails != null){
                _productDetails = null;
            }
        }
    }

    @Override
    public void setTabListener(ITabListener listener) {
        _listener = listener;
    }

    @Override
    public void viewWasCreated() {

    }

    @Override
    public GettingProductsHelper.EListenerId getListenerId() {
        return null;
    }

    @Override
    public void setCurrentTab(ActivityStore.EStoreTabs type) {
        // A null type keeps the previous tab; if no tab has been set yet, it starts on
        // Lessons_Words. For example, Lessons_Stories moves the pager to page 3.
        if(type != null && _currentTabType != type)
            _currentTabType = type;
        if(_currentTabType == null)
            _currentTabType = ActivityStore.EStoreTabs.Lessons_Words;

        _mPager.setCurrentItem(getIndexByTabType(_currentTabType));
    }
    @Override
    public ActivityStore.EStoreTabs getSelectedTabType(){
        return _currentTabType;
    }


    @Override
    public void scrolledToEnd() {}
    //============================================================================================

    public class LessonsPagerAdapter extends PagerAdapter {
        private Object _primaryItem;

        public LessonsPagerAdapter() {
        }

        public int getCount() {
            return _subTabNames.length;
        }
        /**
         * The pager calls this repeatedly; the listener hears only real changes. Swiping from page
         * 0 to page 2 yields Lessons_Phonics, which differs from Lessons_Words, so
         * tabChanged(Lessons_Phonics) is sent once.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            _primaryItem = object;
            // The type comes from the pager's current item, not from the position argument.
            ActivityStore.EStoreTabs type = getTabTypeByIndex(_mPager.getCurrentItem());
            if(type != _currentTabType){
                _currentTabType = type;
                if(_listener != null)
                    _listener.tabChanged(_currentTabType);
            }
        }
        /**
         * Each page view must implement both IStoreSubCategories and IStoreFragmentActions, or the
         * casts below throw ClassCastException; a negative position yields null.
         */
        public Object instantiateItem(View collection, int position) {
            View view = null;
            if(position >= 0 ) {
                // Inflated unattached because the page is added to the pager explicitly on the
                // next line.
                view = _inflater.inflate(getTabResource(position), (ViewGroup) collection, false);
                ((ViewGroup) collection).addView(view);
                ((IStoreSubCategories)view).set_parent(ActivityStoreLessons.this);
                ((IStoreFragmentActions)view).onCreateView(_inflater, null, null);
            }
            return view;
        }
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }
        /**
         * Each page object is the page view itself.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }
    }

    private static int getTabResource(int index)
    {
        // Index 4 and any higher index use the layout for the remaining lessons.
        switch (index) {
            case 0:
                return R.layout.layout_store_lesson_words;
            case 1:
                return R.layout.layout_store_lesson_phrases;
            case 2:
                return R.layout.layout_store_lesson_phonics;
            case 3:
                return R.layout.layout_store_lesson_stories;

            default:
                return R.layout.layout_store_lesson_other;
        }
    }

    //============================================================================================
    public class SwipeyTabsAdapter implements TabsAdapter
    {
        private LayoutInflater _inflater;
        public SwipeyTabsAdapter(LayoutInflater inflater)
        {
            _inflater = inflater;
        }

        @Override
        public View getView(int position)
        {
            // One new button is inflated per tab; a position past the end of the names array keeps
            // the button's default text.
            SwipeyTabButton button = (SwipeyTabButton) _inflater.inflate(R.layout.tab_swipey, null);

            if (position < _subTabNames.length) button.setText(_subTabNames[position]);

            return button;
        }
    }
}
