/*
 * A full-screen activity that shows one store product's details, used when the lessons view has no
 * inline panel. The caller sets the static toShow and passes a title as an Intent extra before
 * starting it. onCreate builds a details view whose layout kind follows the product's preview
 * type, and onResume fills it with toShow. Activity results go to billing first, and on tablets
 * any configuration change closes the activity.
 */
package com.zallerex.littlereader.ui.activities.Store;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.billing.BillingService;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EDeviceType;
import com.zallerex.littlereader.ui.activities.ActivityFlurry;
import com.zallerex.littlereader.ui.custom.Store.StoreFragmentProductDetails;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import org.apache.commons.lang3.text.WordUtils;

public class ActivityStoreProductDetails extends ActivityFlurry implements ActionBar.OnNavigationListener {

    /**
     * Must be set before the activity starts; onCreate reads it to choose the layout and onResume
     * to fill the view.
     */
    public static SAProductMain toShow;
    private StoreFragmentProductDetails _fragmentProductDetails;
    public static final String TitleText = "TitleTextExtra";

    @Override
    protected void onCreate(Bundle savedInstance) {

        super.onCreate(savedInstance);
        ContextHelper.getApplication().setCurrentActivity(this);
        setContentView(R.layout.activity_store_productdetails);
        // Sleep mode is switched on when the products helper exists and is not busy.
        if(GettingProductsHelper.getInstance() != null)
            ActivityStore.setSleepMode(!GettingProductsHelper.getInstance().isBusy());

        // Get the message from the intent
        Intent intent = getIntent();
        String message = intent.getStringExtra(TitleText);
        if (message != null) {
            // Lower-cased, then each word capitalized, e.g. "PHONICS LESSONS" becomes "Phonics
            // Lessons".
            message = WordUtils.capitalize(message.toLowerCase());
            getActionBar().setTitle(message);
        }
        boolean isAdvanced = toShow != null && toShow.getSpecificPreviewType() != 0;
        _fragmentProductDetails = (StoreFragmentProductDetails)getLayoutInflater().inflate(isAdvanced ? R.layout.store_fragment_product_details_extended : R.layout.store_fragment_product_details, null, false);
        _fragmentProductDetails.IsAdvanced = isAdvanced;
        ViewGroup parent = ((ViewGroup)findViewById(R.id.activity_sore_details_content));
        // Clears the container so that the details view is its only child.
        parent.removeAllViews();
        _fragmentProductDetails.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        parent.addView(_fragmentProductDetails);
        // Here the view is added to its parent before onCreateView runs.
        _fragmentProductDetails.onCreateView(getLayoutInflater(), parent, null);

        ActionBar top = ActivityStoreProductDetails.this.getActionBar();
        if (top != null){
            top.setDisplayHomeAsUpEnabled(true);
            top.setDisplayUseLogoEnabled(false);
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
                    ActivityStoreProductDetails.this, R.array.store_details_menu_items, android.R.layout.simple_spinner_dropdown_item);
            // Selections from this list are not handled, since onNavigationItemSelected returns
            // false.
            top.setListNavigationCallbacks(spinnerAdapter, this);
            top.setLogo(null);
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every return to the foreground, so whatever toShow holds at that moment is
        // shown.
        _fragmentProductDetails.putProduct(toShow);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
        }

        // Every menu selection is reported as handled; only the up button does anything.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing procedure gets the first chance at each result; only results it does not
        // handle reach the default handling.
        if (!BillingService.getBillingProcedure().handleActivityResult(requestCode, resultCode, data, this)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On tablets, any configuration change this activity receives closes it and returns to the
        // previous screen.
        if (My.Device.getDeviceType() == EDeviceType.Tablet)
            this.finish();
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        return false;
    }
}
