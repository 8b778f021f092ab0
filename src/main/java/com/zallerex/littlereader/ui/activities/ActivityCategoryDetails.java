/*
 * Shows one category of words. It reads the preset id, name, preview image path and parent name
 * from the launching intent, fills the title, word count and a vertical list of word views, and
 * hands the id to the play panel. The preview image is decoded only after layout has given the
 * image view a size, and it replaces a placeholder when decoding succeeds. A Flurry start event is
 * logged on resume, and a stop event with the elapsed time is logged when the user leaves by back,
 * home or settings.
 */
package com.zallerex.littlereader.ui.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.littlereader.data_access_layer.ProviderSet;
import com.zallerex.littlereader.entities.WordContext;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.ImageHelper;
import com.zallerex.littlereader.intents.IntentCategoryDetails;
import com.zallerex.littlereader.ui.custom.PlayPanel;
import com.zallerex.littlereader.ui.custom.TextViewWordDetail;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityCategoryDetails extends ActivityFlurry 
{
	private ProviderSet _providerSet;
	private ImageView _image;
	private String _presetImagePreview;
	/**
	 * Fallback decode size in pixels, used when the image view has not been measured yet and
	 * reports a width or height of 0.
	 */
	private final int ImageWidth = 400;
	private final int ImageHeight = 400;
	private TextView _txtNumWords;

	private int _presetId;
	private TextView _txtTitle;
	private LinearLayout _rootPnl;
	private PlayPanel _playPanel;
	private String _presetName;
	/**
	 * Start time of the current logged session. Null means no start event is pending, so each
	 * start is logged once and matched by exactly one stop.
	 */
	private Date _dateStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setVolumeControlStream( AudioManager.STREAM_MUSIC );
	    ContextHelper.getApplication().setCurrentActivity(this);
	    setContentView(R.layout.activity_categorydetail);
	    _providerSet = new ProviderSet();
	    _txtNumWords = (TextView) findViewById(R.id.txt_numwords);
	    _txtTitle = (TextView) findViewById(R.id.txt_title);
	    _image = (ImageView) findViewById(R.id.img_categorydetail);
	    _rootPnl = (LinearLayout) findViewById(R.id.pnl_categorydetail); 
	    _playPanel = (PlayPanel)findViewById(R.id.playPanel);
	    // The listener fires on every global layout pass, so the image is decoded again at the
	    // measured size each time. loadContent sets _presetImagePreview later in this same
	    // onCreate, which runs before any layout pass.
	    _image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
	    {
            @Override
            public void onGlobalLayout() 
            {
            	setImagePreset(_presetImagePreview, _image);
            }
        });
	    initActionBar();
	    loadContent();
	}
	

	private void initActionBar() 
    {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		try
		{
		    MenuInflater inflater = getMenuInflater();
		    inflater.inflate(R.menu.menu_settings, menu);
		}
		catch(Exception ex)
		{
		}
		// The menu is shown even if inflating fails, because the exception is swallowed.
		return true;
	}

	@Override
	public void onBackPressed()
	{
		// The stop event is logged before the default back handling finishes the activity.
		loggedFinish();
		super.onBackPressed();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // The hardware menu key goes to settings through the same path as the menu item.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
        	onClickMenuSettings();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
        ContextHelper.getApplication().setCurrentActivity(this);
        // Returning from settings, which logged a stop, starts a new timed session here.
        loggedStart();
	}
	
	private void setImagePreset(String imagePath, ImageView iv)
    {
        Bitmap bitmap = null;
        // The decode size is the view's current size. For example, a 0×0 view asks for 400×400. A
        // null or empty path leaves the placeholder visible.
        if(imagePath != null && !imagePath.isEmpty())
            bitmap = ImageHelper.decodeBitmapFromFile(imagePath, iv.getWidth() != 0 ? iv.getWidth() : ImageWidth,
            		iv.getHeight() != 0 ? iv.getHeight() : ImageHeight);
        if(bitmap != null)
        {
        	iv.setImageBitmap(bitmap);
            iv.setVisibility(View.VISIBLE);
            findViewById(R.id.placeHolder).setVisibility(View.GONE);
        }
    }

	private void loadContent() 
	{
		IntentCategoryDetails intent = new IntentCategoryDetails(getIntent());
		_presetImagePreview = intent.getPresetImagePreview();
		_presetId = intent.getPresetId();
		_playPanel.loadContent(_presetId, this);
		_presetName = intent.getPresetName();
		_txtTitle.setText(_presetName);
		getActionBar().setTitle(intent.getParentName());
	    
	    List<WordContext> lstContext = _providerSet.getWordsByCategory(_presetId, null);
	    // The size of the word list fills the word count text through the localized mask.
	    _txtNumWords.setText(String.format(getString(R.string.words_count_mask), String.valueOf(lstContext.size())));
	    for (int i = 0; i < lstContext.size(); i++) 
		{
	    	WordContext context = lstContext.get(i);
	    	TextViewWordDetail t = (TextViewWordDetail) getLayoutInflater().inflate(R.layout.worddetail_template, null);
	    	t.prepareWithText(context.getWord().getTitle());
	    	// The first word gets draw mode 2 and every later word gets mode 1, so three words
	    	// give 2, 1, 1.
	    	if(i == 0)
	    		t.setDrawLinesMode(2);
	    	else
	    		t.setDrawLinesMode(1);
		    _rootPnl.addView(t);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		  case R.id.menu_settings:
			  onClickMenuSettings();
		  return true;
		  case android.R.id.home:
			  	loggedFinish();
				finish();
		    return true;
		  default:
		      return false;
		}
	}
	
	private void onClickMenuSettings() 
	{
		// Opening settings ends the timed session, and onResume starts a new one when the user
		// comes back.
		loggedFinish();
		Intent intent = new Intent(this, ActivitySettings.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The result returned by a child activity is passed on as this activity's own result.
		setResult(resultCode, data);
	}
	
	private void loggedStart()
	{
		if(_dateStart == null)
		{
			_dateStart = new Date();
			HashMap hMapEventParams = new HashMap();
			hMapEventParams.put("Preset name", _presetName);
			FlurryAgent.logEvent("Category Details started", hMapEventParams);
		}
	}
	
	private void loggedFinish()
	{
		if(_dateStart != null)
		{
			HashMap hMapEventParams = new HashMap();
			// The elapsed time runs from _dateStart to now, as built by FlurryService. Clearing
			// _dateStart afterward blocks a second stop event.
			hMapEventParams.put("Total time", FlurryService.createFlurryEventDiffTimes(_dateStart, new Date()));
			FlurryAgent.logEvent("Category Details stopped", hMapEventParams);
			_dateStart = null;
		}
	}

}
