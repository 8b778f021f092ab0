/*
 * Shows one store product inside a RelativeLayout: header fields, the download, open and remove
 * buttons, a progress area while the product is processed, a screenshot strip, a two-column
 * description, and either a paged word list or a row of tabbed web pages. onCreateView binds the
 * child views and wires the click and scroll listeners. putProduct then fills the header,
 * registers receivers for process state, image fetches and delete broadcasts, and asks
 * SARequestService for details. The details come from the service cache or a broadcast and reach
 * setDetailsInfo, which builds the screenshots and the words or web tabs. State changes pass
 * through initializeState into updateVisibleState. A product passed to putProduct before
 * onCreateView is stored and replayed once the views are bound.
 */
package com.zallerex.littlereader.ui.custom.Store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallerex.littlereader.StoreApi.GettingProductsHelper;
import com.zallerex.littlereader.StoreApi.SAProductDetails;
import com.zallerex.littlereader.StoreApi.SAProductDetailsWord;
import com.zallerex.littlereader.StoreApi.SAProductMain;
import com.zallerex.littlereader.StoreApi.SARequestService;
import com.zallerex.littlereader.StoreApi.SAResponseProductsDetails;
import com.zallerex.littlereader.StoreApi.StoreCommon.EProductDetailProcessState;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDiscountType;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDownloadResult;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStoreDownloadType;
import com.zallerex.littlereader.StoreApi.StoreCommon.EStorePriceType;
import com.zallerex.littlereader.data_access_layer.ProviderProduct;
import com.zallerex.littlereader.data_access_layer.content.QueueRemoveProduct;
import com.zallerex.littlereader.entities.helpers.Common;
import com.zallerex.littlereader.entities.productEntities.ProductEntity;
import com.zallerex.littlereader.help_classes.ContextHelper;
import com.zallerex.littlereader.help_classes.EntryProductState;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress;
import com.zallerex.littlereader.help_classes.EntryProductStateProgress.EProgress;
import com.zallerex.littlereader.help_classes.FlurryService;
import com.zallerex.littlereader.help_classes.SettingsHelper;
import com.zallerex.littlereader.help_classes.ToastStoreHelper;
import com.zallerex.littlereader.help_classes.UIHelper;
import com.zallerex.littlereader.help_classes.UrlHelper;
import com.zallerex.littlereader.help_classes.UrlHelper.EWebActionType;
import com.zallerex.littlereader.help_classes.images_from_web.WebImagesCache;
import com.zallerex.littlereader.ui.activities.ActivityWebBrowser;
import com.zallerex.littlereader.ui.custom.AdvancedScrollView;
import com.zallerex.littlereader.ui.custom.SkinnableButton;
import com.zallerex.littlereader.ui.custom.SlidingGalleryView;
import com.zallerex.littlereader.ui.custom.TextViewWordDetail;
import com.zallerex.littlereaderandroid.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The three constructors only forward to RelativeLayout, so every view field stays null until
 * onCreateView binds it.
 */
public class StoreFragmentProductDetails extends RelativeLayout {
    /**
     * Notified at the end of onCreateView, after all child views are bound and the listeners are
     * set.
     */
    public IDetailsDelegate detailsDelegate;
    /**
     * Holds one WebView per web item, in the same order as the tab buttons. The tab tag indexes
     * this list, so switching tabs reattaches an existing page instead of loading it again.
     */
    ArrayList<WebView> _webCachedViews = new ArrayList<WebView>();
    /**
     * The row of tab buttons in web mode. A global layout listener in onCreateView gives every
     * child an equal share of its width.
     */
    private LinearLayout _webRadioGroup;

    RelativeLayout _contentView;
    TextView _linkLabel;
    /**
     * Scroll container whose scroll listener appends the next page of words when the bottom of the
     * list comes into view.
     */
    AdvancedScrollView _mainView;
    private ScrollView _rootContentScroll;

    private View _store_details_content_totalwords;
    private View _store_details_content_wordtitle;
    private View _webButtonsGroupParent;
    private TextView _txtInfo;
    private RelativeLayout _webViewParent;
    LinearLayout _rootLinear;
    TextView _authorName, _productName, _releaseDate, _size, _category,  _languageAndCategory, _detailsDescription;
    TextView _actionState, _actionStateValue, _badgeText;

    private RelativeLayout _layoutThumbnails;
    ProgressBar _progressBar;
    ImageView _productIcon, _cancel, _badgeImage;
    HorizontalScrollView _screenShotsScrollView;
    LinearLayout _screenShotsLayout;
    /**
     * _loadingView is a footer inflated once in onCreateView. It is appended to the word list
     * while more words remain and removed before each new page.
     */
    View _loadingScreenShot, _loadingView;

    Button _btnOpen, _btnDownload;
    LinearLayout _listWordView;
    private TextView _txtLeft, _txtRight;
    private LinearLayout _rootDescription;
    /**
     * _maxImageCount is the number of screenshot URLs, and _loadedImages counts calls to
     * setScreenShotImage, which updateImages compares against it. _lastIndex is the index of the
     * next word to render.
     */
    int _maxImageCount = 0, _loadedImages = 0, _lastIndex = 0;
    /**
     * Selects web-tab mode (true) or word-list mode (false) in setDetailsInfo and putProduct.
     */
    public boolean IsAdvanced;

    public StoreFragmentProductDetails(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StoreFragmentProductDetails(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreFragmentProductDetails(Context context) {
        super(context);
    }

    /**
     * The details currently rendered. setDetailsInfo compares by reference, so passing the same
     * object again skips the rebuild.
     */
    private SAProductDetails _detailsInfo;
    /**
     * The product summary being shown. Null means no product, and most listeners return early on
     * null.
     */
    SAProductMain _baseProductInfo;
    /**
     * Does nothing before onCreateView, because _contentView is only set there.
     */
    void updateVisibleWord(boolean value) {
        if (_contentView != null)
            visibleForWordOrWeb(value);
    }

    /**
     * True shows the loading placeholder and hides the strip. INVISIBLE rather than GONE keeps the
     * strip's space in the layout, so the page does not jump when the images arrive.
     */
    void updateScreenshotLoadState(boolean value) {
        if (_contentView == null)
            return;

        if (value) {
            _loadingScreenShot.setVisibility(View.VISIBLE);
            _screenShotsScrollView.setVisibility(View.INVISIBLE);
        } else {
            _loadingScreenShot.setVisibility(View.INVISIBLE);
            _screenShotsScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Page size for the word list, used both for the first page and for each page added on scroll.
     */
    public static final int WORDS_TOSHOW = 20;

    /**
     * Appends rows for words in [startIndex, startIndex + count), capped at the total word count.
     * For example, with 45 words, start 40 and count 20, endIndex = min(60, 45) = 45, so rows 40
     * to 44 are added and the end-of-list marker follows. With 50 words and start 20, rows 20 to
     * 39 are added and the loading footer is re-added.
     */
    private void fillWordsStartAt(int startIndex, int countWordToShow) {
        // The footer is taken out first so new rows land above it. It is put back at the end only
        // if words remain.
        _listWordView.removeView(_loadingView);

        int endIndex = Math.min(startIndex + countWordToShow, _detailsInfo.getCountOfWords());

        LinkedList<SAProductDetailsWord> words = _detailsInfo.getWords();
        for(int i = startIndex; i < endIndex; ++i) {
            SAProductDetailsWord word = words.get(i);
            View wordView = _inflater.inflate(R.layout.store_details_word, _container, false);

            // Rows at even indices get the alternate background, which gives a striped list across
            // page boundaries because i is the absolute word index.
            if (i % 2 == 0)
                wordView.setBackgroundColor(getResources().getColor(R.color.default_back_color_2));

            TextViewWordDetail txtWord = (TextViewWordDetail) wordView.findViewById(R.id.store_cell_word_text);
            txtWord.prepareWithText(word.getTitle());
            ((TextView) wordView.findViewById(R.id.store_cell_word_mic)).setText(String.valueOf(word.getCountOfPAFiles()));
            ((TextView) wordView.findViewById(R.id.store_cell_word_pic)).setText(String.valueOf(word.getCountOfPictures()));
            ((TextView) wordView.findViewById(R.id.store_cell_word_vid)).setText(String.valueOf(word.getCountOfVideos()));
            ((TextView) wordView.findViewById(R.id.store_cell_word_pron)).setText(String.valueOf(word.getCountOfAudio()));

            _listWordView.addView(wordView);
        };

        // The footer marks that more pages can be loaded. Once endIndex reaches the total, a
        // one-off end-of-list view is appended instead and the scroll listener stops loading.
        if (endIndex < _detailsInfo.getCountOfWords()) {
            _listWordView.addView(_loadingView);
        } else {
            View endlist = View.inflate(ContextHelper.getApplicationContext(), R.layout.view_storecell_endlist, null);
            _listWordView.addView(endlist);
        }

        // The scroll listener resumes from here, and setDetailsInfo resets it to 0 for new
        // details.
        _lastIndex = endIndex;
    }

    /**
     * Name of the details request, also used as its key in SARequestService's response cache and
     * in the broadcast actions. For product id "abc" the name is "abc_details".
     */
    private String getDetailsId() {
        return _baseProductInfo.getProductId() + "_details";
    }


    // Splits the specific description between the left and right text columns
    private void setDescription(){

        // Returns quietly before onCreateView has bound the description views.
        if (_rootDescription == null)
            return;

        if (_baseProductInfo == null || _txtLeft == null || _txtRight == null)
        {
            _rootDescription.setVisibility(GONE);
            return;
        }

        // A preview type of 0 hides the two-column block.
        if (_baseProductInfo.getSpecificPreviewType() == 0) {
            _rootDescription.setVisibility(GONE);
            return;
        }


    // The split runs on a later main-thread message, so the width and height of _txtLeft are read
    // after the block is made visible. The fit checks compare measured text height against that
    // height.
    postDelayed(new Runnable() {

        @Override
        public void run () {
            try {
                _rootDescription.setVisibility(VISIBLE);
                boolean isAllTxtDisplayed = false;

                int viewheight = 0;
                int viewwidth = 0;

                viewheight = _txtLeft.getHeight();
                viewwidth = _txtLeft.getWidth();


                // First attempt: "~~" marks an explicit column break and "&&" markers are dropped.
                // For example, "Intro&&More~~Rest" becomes "IntroMore~~Rest" and splits into
                // "IntroMore" and "Rest".
                String alltext = _baseProductInfo.getSpecificDescription();
                alltext = alltext.replace("&&", "");

                String[] texts = alltext.split("~~");

                // Only text with exactly one "~~" takes this path, and the left part must fit the
                // column height. Text with no "~~", or with several, falls through to the chunked
                // split below.
                if (texts.length == 2) {
                    String t = texts[0];
                    _txtLeft.setText(t);
                    // An EXACTLY width with an UNSPECIFIED height makes the TextView report the
                    // full height it needs to show the text at the column width.
                    _txtLeft.measure(MeasureSpec.makeMeasureSpec(viewwidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    int cheight = _txtLeft.getMeasuredHeight();
                    if (cheight <= viewheight) {
                        _txtRight.setText(texts[1]);
                        isAllTxtDisplayed = true;
                    }
                }

                // Fallback: "~~" is dropped and the text is filled into the left column greedily
                // in "&&"-separated chunks. For chunks A, B, C where A fits but A+B does not: left
                // = A, right = B, and C is appended to the right. If the very first chunk is
                // already too tall, it still goes left because iter is 0.
                if (!isAllTxtDisplayed) {

                    alltext = _baseProductInfo.getSpecificDescription();
                    alltext = alltext.replace("~~", "");


                    String lefttext = "";
                    String measuredtext = "";
                    String righttext = "";
                    boolean isleft = true;

                    texts = alltext.split("&&");
                    int iter = 0;
                    for (String t : texts) {
                        if (isleft) {
                            // measuredtext grows chunk by chunk, so each measure checks everything
                            // placed so far plus the new chunk.
                            measuredtext += t;
                            _txtLeft.setText(measuredtext);
                            _txtLeft.measure(MeasureSpec.makeMeasureSpec(viewwidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            int cheight = _txtLeft.getMeasuredHeight();

                            if (cheight <= viewheight) {
                                lefttext = lefttext + t;
                            } else {
                                if (iter == 0) {
                                    lefttext = t;
                                } else {
                                    righttext = t;
                                    // Only the first chunk that overflows has "\r\n" removed.
                                    // Later chunks are appended to the right column unchanged.
                                    t = t.replace("\r\n", "");
                                    righttext = t;
                                }
                                isleft = false;
                            }
                        } else {
                            righttext = righttext + t;

                        }

                        iter++;
                    }


                    _txtLeft.setText(lefttext);
                    _txtRight.setText(righttext);

                }
            }
            catch (Exception ex)
            {
                _rootDescription.setVisibility(GONE);
            }
           }
        }, 1);
    }

    /**
     * The same details object again only clears the screenshot URL-to-view mapping, with no
     * rebuild. This also covers null followed by null, which is why putProduct can call
     * setDetailsInfo(null) before onCreateView without touching unbound views.
     */
    private void setDetailsInfo(final SAProductDetails details) {
        if (details == _detailsInfo) {
            _imagesMapping.clear();
            return;
        }

        _detailsInfo = details;

        // Rendering starts from word 0, and old screenshots and word rows are removed before new
        // ones are added.
        _lastIndex = 0;
        _screenShotsLayout.removeAllViews();
        // The else binds to the following if, so the web tabs, the attached page and the cached
        // WebViews are cleared only when the layout has no word list.
        if (_listWordView != null)
            _listWordView.removeAllViews();
            else

        if (_webRadioGroup != null)
        {
            _webRadioGroup.removeAllViews();
            _webViewParent.removeAllViews();
            _webCachedViews.clear();
        }

        // The description is re-split on every details change, including a change to null.
        setDescription();


        if (details != null) {
            // The counters are reset so updateImages hides the placeholder once every screenshot
            // slot is handled. With no URLs, 0 >= 0 hides it at once.
            _maxImageCount = details.getScreenShotsUrls().size();
            _loadedImages = 0;
            updateImages();

            // Cells are added 200 ms later, and setScreenShotImage reads the thumbnail panel's
            // height at that time to scale each image.
            _screenShotsLayout.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            int index = 0;
                            for(String s : details.getScreenShotsUrls()) {
                                ImageView view = (ImageView) inflater.inflate(R.layout.store_details_screenshot_cell, null);
                                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                // Each cell's listener holds its position, so tapping the third
                                // thumbnail opens the gallery at index 2.
                                view.setOnClickListener(new ThumbnailsListener(index++));

                                _screenShotsLayout.addView(view);
                                // The mapping lets image-fetched notifications find the cell for a
                                // URL. With duplicate URLs only the last cell stays mapped,
                                // because HashMap.put replaces the earlier entry.
                                _imagesMapping.put(s, view);
                                setScreenShotImage(s, view, _listenerId);
                            }
                        }
                    }, 200);



            // Word mode: the totals are filled, the list is shown, and the first page of
            // WORDS_TOSHOW words is rendered from index 0.
            if (!IsAdvanced){
                ((TextView) _contentView.findViewById(R.id.store_details_txt_word_pron)).setText(String.valueOf(details.getCountOfPAFiles()));
                ((TextView) _contentView.findViewById(R.id.store_details_txt_word_pics)).setText(String.valueOf(details.getCountOfPictures()));
                ((TextView) _contentView.findViewById(R.id.store_details_txt_word_mov)).setText(String.valueOf(details.getCountOfVideos()));
                ((TextView) _contentView.findViewById(R.id.store_details_txt_word_snd)).setText(String.valueOf(details.getCountOfAudioFiles()));

                updateVisibleWord(true);
                fillWordsStartAt(_lastIndex, WORDS_TOSHOW);
            } else {
                // Web mode: each item pair gives a tab title (first) and a page URL (second). Tab
                // 0 starts selected and attached.
                this._selectedWebIndex = -1;
                ArrayList<Pair<String, String>> items = this._detailsInfo.getWebItems();

                this.updateVisibleWord(true);
                this._selectedWebIndex = 0;
                int index = 0;
                for (int i = 0; i < items.size(); i++) {
                    Pair<String, String> pair = items.get(i);
                    SkinnableButton button = new SkinnableButton(this._inflater.getContext());
                    {
                        button.setText(pair.first);
                        // The tag holds the tab's position, read back in the click handler to pick
                        // the cached WebView.
                        button.setTag(index);
                        button.setDrawableBackground(getButtonSkin(i, items.size()));
                        button.setDrawableBackgroundSelected(getButtonSkinSelected(i, items.size()));
                        button.setColorTextShadow(R.color.floral_white);
                        button.setColorTextShadowSelected(R.color.default_text_color);
                        button.setColorText(R.color.violet_dark);
                        button.setColorTextSelected(R.color.floral_white);
                        button.setSelected(false);
                        // Reads the index from the tag of the clicked view's parent, deselects the
                        // child at _selectedWebIndex, marks the parent selected, and swaps
                        // _webViewParent's content for the cached WebView at that index.
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                View button = (View) view.getParent();
                                int index = (Integer) button.getTag();
                                if (StoreFragmentProductDetails.this._selectedWebIndex != -1) {
                                    StoreFragmentProductDetails.this._webRadioGroup.getChildAt(StoreFragmentProductDetails.this._selectedWebIndex).setSelected(false);
                                }
                                button.setSelected(true);
                                StoreFragmentProductDetails.this._selectedWebIndex = index;
                                StoreFragmentProductDetails.this._webViewParent.removeAllViews();
                                StoreFragmentProductDetails.this._webViewParent.addView(StoreFragmentProductDetails.this._webCachedViews.get(index));
                            }

                        });

                        _webRadioGroup.addView(button);

                        // Every WebView is built with the application context and starts loading
                        // right away, even when its tab is not showing, so switching tabs shows an
                        // already-loaded page.
                        WebView  web = new WebView( ContextHelper.getApplicationContext());
                        WebSettings settings = web.getSettings();
                        settings.setLoadWithOverviewMode(true);
                        settings.setUseWideViewPort(true);
                        settings.setBuiltInZoomControls(true);
                        // The custom client lets each WebView load its first page only. Any later
                        // navigation is handed to an external browser chooser.
                        web.setWebViewClient(new WebViewClientCustom());
                        web.setWebChromeClient(new WebChromeClient());
                        web.getSettings().setJavaScriptEnabled(true);
                        web.getSettings().setPluginState(WebSettings.PluginState.ON);
                        web.loadUrl(pair.second);

                        // Only the first tab's page is attached at first, and the others wait in
                        // _webCachedViews.
                        if (index == 0) {
                            button.setSelected(true);
                            _webViewParent.addView(web);
                        }

                       _webCachedViews.add(web);
                        index++;
                    }
                }

            }

        } else {
            // Null details hide the word list or web area until new details arrive.
            updateVisibleWord(false);
        }
    }

    /**
     * The screenshot placeholder stays up until every slot is counted. With 3 URLs, the third call
     * to setScreenShotImage makes 3 >= 3 and reveals the strip.
     */
    void updateImages() {
        if (_loadedImages >= _maxImageCount) {
            updateScreenshotLoadState(false);
        }
    }

    /**
     * True means idle mode, which picks the button set from the product's current situation. False
     * means busy mode, which shows the progress bar, the state text and the cancel icon and hides
     * the buttons and badge.
     */
    void updateVisibleState(boolean value) {
        if (value) {
            if (_baseProductInfo != null) {
                _btnDownload.setVisibility(View.VISIBLE);

                // Checks run in priority order: processing in progress, queued for removal,
                // installed, and otherwise not installed. The first match decides the buttons.
                if (GettingProductsHelper.getInstance().isProductProcessing(_baseProductInfo.getProductId())) {
                    _btnDownload.setVisibility(View.INVISIBLE);
                    _btnOpen.setVisibility(View.INVISIBLE);
                    _txtInfo.setVisibility(View.INVISIBLE);
                } else if (QueueRemoveProduct.contains(_baseProductInfo.getProductId())) {
                    _btnOpen.setVisibility(View.INVISIBLE);
                    _btnDownload.setVisibility(View.INVISIBLE);

                    // With the open button hidden, the download button is anchored to the parent's
                    // right edge by itself.
                    RelativeLayout.LayoutParams domainButtonLayout =
                            (RelativeLayout.LayoutParams)_btnDownload.getLayoutParams();

                    domainButtonLayout.addRule(RelativeLayout.LEFT_OF, -1);
                    domainButtonLayout.alignWithParent = true;
                    domainButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    _btnDownload.setLayoutParams(domainButtonLayout);

                    _txtInfo.setText(ContextHelper.getApplicationContext().getString(R.string.removing_upper));
                    _txtInfo.setVisibility(View.VISIBLE);
                } else if (ProviderProduct.getCachedProducts().containsKey(_baseProductInfo.getProductId())) {
                    _btnDownload.setText(ContextHelper.getApplicationContext().getString(R.string.remove_upper));
                    _btnDownload.setVisibility(View.VISIBLE);
                    _txtInfo.setVisibility(View.INVISIBLE);
                    if (ProviderProduct.getCachedProducts().get(_baseProductInfo.getProductId()).getProductVersion() < _baseProductInfo.getVersion())
                        _btnOpen.setText(ContextHelper.getApplicationContext().getString(R.string.update_upper));
                    else
                        _btnOpen.setText(ContextHelper.getApplicationContext().getString(R.string.open_upper));
                    _btnOpen.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams domainButtonLayout =
                            (RelativeLayout.LayoutParams)_btnDownload.getLayoutParams();

                    // Here both buttons show, so the download button sits to the left of the open
                    // button, and 0 removes the right-edge rule.
                    domainButtonLayout.addRule(RelativeLayout.LEFT_OF, R.id.store_details_btnopenproduct);
                    domainButtonLayout.alignWithParent = false;
                    domainButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    _btnDownload.setLayoutParams(domainButtonLayout);
                }
                else {
                    _btnOpen.setVisibility(View.INVISIBLE);

                    RelativeLayout.LayoutParams domainButtonLayout =
                            (RelativeLayout.LayoutParams)_btnDownload.getLayoutParams();

                    domainButtonLayout.addRule(RelativeLayout.LEFT_OF, -1);
                    domainButtonLayout.alignWithParent = true;
                    domainButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    _btnDownload.setLayoutParams(domainButtonLayout);

                    // Label priority for a product that is not installed: a non-empty discount
                    // link title for Normal downloads, then the billing price or Free for Normal
                    // downloads, then Restore for any other download type.
                    String discLinkTitle = _baseProductInfo.getDiscLinkTitle();
                    if (_baseProductInfo.getDownloadType() == EStoreDownloadType.Normal &&
                            (discLinkTitle != null && discLinkTitle.isEmpty() == false)) {
                        _btnDownload.setText(discLinkTitle);
                    }
                    else if (_baseProductInfo.getDownloadType() == EStoreDownloadType.Normal) {
                        if (_baseProductInfo.getBillingProduct() == null) {
                            _btnDownload.setText(ContextHelper.getApplicationContext().getString(R.string.free_upper));
                        } else {
                            _btnDownload.setText(_baseProductInfo.getBillingProduct().getPrice());
                        }
                    } else if (_baseProductInfo != null) {
                        _btnDownload.setText(ContextHelper.getApplicationContext().getString(R.string.restore_upper));
                    }
                    _btnDownload.setVisibility(View.VISIBLE);
                    _txtInfo.setVisibility(View.INVISIBLE);
                }
                if (_baseProductInfo.getDiscountType() != EStoreDiscountType.None) {
                    _badgeImage.setVisibility(View.INVISIBLE);
                    _badgeText.setVisibility(View.INVISIBLE);
                }
            }
            else {
                _btnDownload.setVisibility(View.VISIBLE);
                _txtInfo.setVisibility(View.INVISIBLE);
                if (_baseProductInfo.getDownloadType() == EStoreDownloadType.Normal) {
                    if (_baseProductInfo.getBillingProduct() == null) {
                        _btnDownload.setText(ContextHelper.getApplicationContext().getString(R.string.free_upper));
                    } else {
                        _btnDownload.setText(_baseProductInfo.getBillingProduct().getPrice());
                    }
                } else if (_baseProductInfo != null ) {
                    _btnDownload.setText(ContextHelper.getApplicationContext().getString(R.string.restore_upper));
                }

                RelativeLayout.LayoutParams domainButtonLayout =
                        (RelativeLayout.LayoutParams)_btnDownload.getLayoutParams();

                domainButtonLayout.addRule(RelativeLayout.LEFT_OF, -1);
                domainButtonLayout.alignWithParent = true;
                domainButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                _btnDownload.setLayoutParams(domainButtonLayout);

                _btnOpen.setVisibility(View.INVISIBLE);
                _badgeImage.setVisibility(View.INVISIBLE);
                _badgeText.setVisibility(View.INVISIBLE);
            }
            // Idle mode always hides the progress widgets, whichever button set was chosen above.
            _progressBar.setVisibility(View.INVISIBLE);
            _actionState.setVisibility(View.INVISIBLE);
            _cancel.setVisibility(View.INVISIBLE);
        } else {
            _btnDownload.setVisibility(View.INVISIBLE);
            _btnOpen.setVisibility(View.INVISIBLE);
            _txtInfo.setVisibility(View.INVISIBLE);
            _progressBar.setVisibility(View.VISIBLE);
            _actionState.setVisibility(View.VISIBLE);
            _cancel.setVisibility(View.VISIBLE);
            _badgeImage.setVisibility(View.INVISIBLE);
            _badgeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps a process state to the widgets. The two progress states expect stateInformation to be
     * an EntryProductStateProgress. States not handled here leave the widgets as they were.
     */
    private void initializeState(EProductDetailProcessState state, EntryProductState stateInformation) {
        boolean isVisible = true;

        Context context = ContextHelper.getApplicationContext();

        if (stateInformation != null && (stateInformation.getState() == EProductDetailProcessState.PROGRESS_DOWNLOADING || stateInformation.getState() == EProductDetailProcessState.PROGRESS_IMPORT)) {
            EntryProductStateProgress progress = (EntryProductStateProgress)stateInformation;
            isVisible = false;
            _actionStateValue.setVisibility(View.VISIBLE);
            updateVisibleState(isVisible);
            _progressBar.setIndeterminate(false);
            _progressBar.setMax(100);
            if (state == EProductDetailProcessState.PROGRESS_DOWNLOADING) {
                _actionState.setText(context.getString(R.string.downloading));
                // During download the bar's max is the total byte count, so the bar reads
                // current/total directly. The label divides both by Common.BYTES_IN_MB and prints
                // one decimal, for example 2.5/10.0 followed by the MB string.
                _progressBar.setMax(progress.getTotal());
                _progressBar.setProgress(progress.getCurrent());
                String mb = context.getString(R.string.MB);
                _actionStateValue.setText(String.format("%.1f/%.1f %s", progress.getCurrent() / (float) Common.BYTES_IN_MB, progress.getTotal() / (float) Common.BYTES_IN_MB, mb));
            } else {
                // Import hides the cancel icon and shows a 0–100 value. A current value of 42
                // prints as "42%".
                _cancel.setVisibility(INVISIBLE);
                _actionState.setText(context.getString(R.string.importing));
                _progressBar.setMax(100);
                _progressBar.setProgress(progress.getCurrent());
                _actionStateValue.setText(String.format("%d%s", progress.getCurrent(), "%"));
            }
        } else {
            // Null-checked because the state can arrive from the receivers independently of the
            // progress branch.
            if (_actionStateValue != null) {
                _actionStateValue.setVisibility(View.INVISIBLE);
            }

            if (state == EProductDetailProcessState.CONVERSATION_BEGIN) {
                isVisible = false;
                updateVisibleState(isVisible);
                _actionState.setText(context.getString(R.string.processing));
                _progressBar.setIndeterminate(true);
            } else if (state == EProductDetailProcessState.CONVERSATION_FINISH) {
                // When another product is active as well (count above 1), the text says the
                // product is waiting in the queue; otherwise it says it is processing.
                int countProducts = GettingProductsHelper.activeProductsCount();
                String title = (countProducts > 1) ? context.getString(R.string.waiting_in_queue) : context.getString(R.string.processing);
                isVisible = false;
                updateVisibleState(isVisible);
                _actionState.setText(title);
                _progressBar.setIndeterminate(true);
            } else if (state == EProductDetailProcessState.BEGIN) {
                isVisible = false;
                updateVisibleState(isVisible);
                _actionState.setText(context.getString(R.string.processing));
                _progressBar.setIndeterminate(true);
            } else if (state == EProductDetailProcessState.DOWNLOAD_FINISH) {
                isVisible = false;
                updateVisibleState(isVisible);
                _actionState.setText(context.getString(R.string.prepare_for_import));
                _progressBar.setIndeterminate(true);
            } else if (state == EProductDetailProcessState.REMOVE_BEGIN || state == EProductDetailProcessState.REMOVE_FINISH) {
                isVisible = true;
                updateVisibleState(isVisible);
            } else if (state == EProductDetailProcessState.NONE || state == EProductDetailProcessState.FINISH || state == EProductDetailProcessState.CONVERSATION_CANCEL || state == EProductDetailProcessState.FAILED) {
                isVisible = true;
                updateVisibleState(isVisible);
            }
        }
    }

    /**
     * Opens the screenshot gallery at the tapped position, with all screenshot URLs and the
     * product title. FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
     * application context rather than an activity.
     */
    private class ThumbnailsListener implements OnClickListener {

        private int _index;

        private ThumbnailsListener(int index) {
            this._index = index;
        }

        @Override
        public void onClick(View v) {
            if (_detailsInfo == null)
                return;

            Intent intent = new Intent(ContextHelper.getApplicationContext(), SlidingGalleryView.class);
            intent.putExtra("Images", _detailsInfo.getScreenShotsUrls());
            intent.putExtra("TitleText", _baseProductInfo.getTitle());
            intent.putExtra("Index", _index);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextHelper.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Maps each screenshot URL to its cell so image-fetched broadcasts can update the right view.
     */
    private final Map<String, ImageView> _imagesMapping = new HashMap<String, ImageView>();
    /**
     * Id sent with every image fetch from this view. Fetch notifications carrying another id
     * belong to other listeners and are ignored.
     */
    private final int _listenerId = WebImagesCache.nextListenerId();

    private void applyScreenshotImage() {
    }

    /**
     * Scales the bitmap to the thumbnail panel's height and keeps the aspect ratio. With a panel
     * height of 200 and a 400x300 bitmap, rate = 0.667 and the cell becomes 266x200. A null URL
     * clears the cell but still counts as loaded.
     */
    private void setScreenShotImage(String url, ImageView view, int what) {
        int height = _layoutThumbnails.getHeight();
        if (url == null) {

            view.setImageBitmap(null);
            _loadedImages++;
            updateImages();
            return;
        }

        // The generic store icon is passed as the fallback resource, and `what` tags the request
        // so the fetched notification can be matched back to this view.
        Bitmap bmp = WebImagesCache.fetchImage(url, R.drawable.icon_store_generic, what);

        float rate = (float) height / (float)bmp.getHeight();

        view.setLayoutParams(new LinearLayout.LayoutParams((int) (bmp.getWidth() * rate), height));
        view.setImageBitmap(bmp);
        _loadedImages++;
        updateImages();
    }

    /**
     * The layout variant is chosen by whether a word list view exists. Without one, the web tab
     * row and the page area are toggled instead.
     */
    private void visibleForWordOrWeb(boolean value) {
        if (_listWordView != null) {
            _listWordView.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
            _store_details_content_wordtitle.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
            _store_details_content_totalwords.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        } else {
            _webButtonsGroupParent.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
            _webViewParent.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Id of the last product reported to analytics, so showing the same product again does not log
     * another open event.
     */
    private String _productId;


    /**
     * Switches the view to a new product. Before onCreateView it only stores the product, and
     * onCreateView replays it. Afterwards it resets the old content, reports the open, reads the
     * current process state, registers receivers, fills the header and starts the details request.
     */
    public void putProduct( SAProductMain baseProductInfo) {
        // The same object again is a no-op, which onCreateView relies on by clearing the field
        // before replaying.
        if (_baseProductInfo == baseProductInfo)
            return;

        if (_rootContentScroll != null)
            _rootContentScroll.pageScroll(View.FOCUS_UP);

        // Cancels the previous product's pending details request while _baseProductInfo still
        // refers to that product.
        unregisterRequest();

        if (_baseProductInfo != null) {

        }

        _baseProductInfo = baseProductInfo;
        // Drops the old details. The first time, both values are null, and this returns early
        // without touching views.
        setDetailsInfo(null);

        if (_contentView == null)
            return;

        _screenShotsLayout.removeAllViews();

        if (IsAdvanced){
            _webViewParent.removeAllViews();
            _webCachedViews.clear();
        }
        updateVisibleWord(false);
        updateScreenshotLoadState(true);

        // Null hides the whole content, and the details request has already been cancelled above.
        if (baseProductInfo == null) {
            _contentView.setVisibility(View.INVISIBLE);
            return;
        }

        // Logs an open event only when the product id differs from the last one logged.
        if (_productId == null || _productId.compareTo(_baseProductInfo.getProductId()) != 0) {
            Map<String, String> params = new HashMap<String, String>();
            _productId = _baseProductInfo.getProductId();
            params.put("Product name", _baseProductInfo.getTitle());
            params.put("Product id", _baseProductInfo.getProductId());
            params.put("Product price type", FlurryService.getPriceTypeName(_baseProductInfo.getPriceType()));
            params.put("Product state", ProviderProduct.getCachedProducts().containsKey(_baseProductInfo.getProductId()) == true ? "Downloaded" : "Showed");
            FlurryAgent.logEvent("Store Product Details opened", params);
        }

        // The current state is applied before the receivers are registered, so later broadcasts
        // update a view that already matches the present state.
        beginInitializeState();
        registerReceivers(baseProductInfo);

        // The icon is fetched at the view's current size. If it is not cached yet, the
        // image-fetched receiver fetches it again when the notification for its URL arrives.
        _productIcon.setImageBitmap(WebImagesCache.fetchScaledImage(baseProductInfo.getImageUrl(), _productIcon.getWidth(), _productIcon.getHeight(), R.drawable.icon_store_generic, _listenerId));

        _contentView.setVisibility(View.VISIBLE);
        _authorName.setText(baseProductInfo.getAuthor());
        _productName.setText(baseProductInfo.getTitle());

        // The link label is underlined only when a URL exists to open. Without a link title the
        // label is hidden.
        if (baseProductInfo.getLinkTitle() != null) {
            SpannableString content = new SpannableString(baseProductInfo.getLinkTitle());

            if (baseProductInfo.getLinkUrl() != null)
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            _linkLabel.setText(content);
            _linkLabel.setVisibility(View.VISIBLE);
        } else {
            _linkLabel.setVisibility(View.INVISIBLE);
        }

        // Word mode shows the local description and category, and web mode shows language and
        // lesson type in the same category field.
        if(!IsAdvanced){

        _detailsDescription.setText(baseProductInfo.getLocalDescription());
        _category.setVisibility(View.VISIBLE);
        _category.setText(baseProductInfo.getFriendlyCategory());
        }
        else{
            _category.setText(baseProductInfo.getFriendlyLangAndLessonType());
            _category.setVisibility(View.VISIBLE);
        }

        _languageAndCategory.setText(getContext().getString(R.string.version) + baseProductInfo.getFriendlyVersion());
        _releaseDate.setText(baseProductInfo.getFriendlyReleaseDate());
        _size.setText(baseProductInfo.getFriendlySize());
        // Uses a cached details response when there is one; otherwise it waits for the service
        // broadcast.
        startRequestDetails();

        // For a product that is not installed, the badge and the download button style are set. A
        // disabled price type (except Restore) gets the red button, enabled only when a discount
        // link URL exists.
        if (ProviderProduct.getCachedProducts().containsKey(baseProductInfo.getProductId()) == false) {
            if(baseProductInfo.getDiscountType() != EStoreDiscountType.None && baseProductInfo.getDownloadType() != EStoreDownloadType.Restore)
            {
                _badgeImage.setBackgroundResource(getBadgeImageResource(baseProductInfo.getDiscountType()));
                _badgeImage.setImageBitmap(null);
                _badgeText.setText(baseProductInfo.getDiscountValue());
                _badgeImage.setVisibility(View.VISIBLE);
                _badgeText.setVisibility(View.VISIBLE);

            }
            else {
                _badgeImage.setVisibility(View.INVISIBLE);
                _badgeText.setVisibility(View.INVISIBLE);
            }



            if(baseProductInfo.getPriceType() == EStorePriceType.EStorePriceTypeDisable && baseProductInfo.getDownloadType() != EStoreDownloadType.Restore) {
                _btnDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_download_red));
                if (baseProductInfo.getDiscLinkUrl() == null || baseProductInfo.getDiscLinkUrl().isEmpty())
                    _btnDownload.setEnabled(false);
                else
                    _btnDownload.setEnabled(true);
            }
            else{
                _btnDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_download_purple));
                _btnDownload.setEnabled(true);
            }
        }

        // Repeats the badge setup only when the product is not being processed, and resets both
        // alphas in case they were dimmed. An installed product always gets the enabled purple
        // button and no badge.
        if (ProviderProduct.getCachedProducts().containsKey(baseProductInfo.getProductId()) == false) {

            if (GettingProductsHelper.getInstance().isProductProcessing(baseProductInfo.getProductId()) == false) {

                if(baseProductInfo.getDiscountType() != EStoreDiscountType.None && baseProductInfo.getDownloadType() != EStoreDownloadType.Restore)
                {

                    _badgeImage.setBackgroundResource(getBadgeImageResource(baseProductInfo.getDiscountType()));
                    _badgeImage.setImageBitmap(null);
                    _badgeText.setText(baseProductInfo.getDiscountValue());
                    _badgeImage.setAlpha(255);
                    _badgeText.setAlpha(1.0f);
                    _badgeText.setVisibility(View.VISIBLE);
                    _badgeImage.setVisibility(View.VISIBLE);
                }
                else {
                    _badgeText.setVisibility(View.INVISIBLE);
                    _badgeImage.setVisibility(View.INVISIBLE);
                }
            }
        } else {

            _btnDownload.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_download_purple));
            _btnDownload.setEnabled(true);

            _badgeImage.setVisibility(View.INVISIBLE);
            _badgeText.setVisibility(View.INVISIBLE);
        }
    }



    /**
     * Green, yellow and red offers map to badges 1, 2 and 3. Any other discount type falls back to
     * badge 1.
     */
    int getBadgeImageResource(EStoreDiscountType discountType) {
        switch (discountType) {
            case SpecialOfferGreen:
                return R.drawable.store_product_badge_1;
            case SpecialOfferYellow:
                return R.drawable.store_product_badge_2;
            case SpecialOfferRed:
                return R.drawable.store_product_badge_3;

            default:
                return R.drawable.store_product_badge_1;
        }
    }

    /**
     * One receiver handles both image-fetched notifications and process-state updates, and is
     * registered with GettingProductsHelper and WebImagesCache under the DETAIL_VIEW id.
     */
    private ResultReceiver _productProcessReceiver;
    private void registerReceivers(final SAProductMain product) {
        // new Handler() binds to the calling thread's looper, so results are delivered on the
        // thread that called putProduct.
        _productProcessReceiver = new ResultReceiver(new Handler()) {
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Image notifications are told apart by result code. Only those carrying this
                // view's listener id are handled.
                if(resultCode == WebImagesCache.CODE_IMAGE_FETCHED) { // image loaded notification
                    final int what = resultData.getInt("what");
                    if (what != _listenerId)
                        return;

                    String url = resultData.getString("url");
                    // URLs are compared with the product captured at registration: the icon URL
                    // refreshes the icon, and any other URL refreshes the screenshot cell mapped
                    // to it, if there is one.
                    if (url.equals(product.getImageUrl()))
                        _productIcon.setImageBitmap(WebImagesCache.fetchScaledImage(product.getImageUrl(), _productIcon.getWidth(), _productIcon.getHeight(), R.drawable.icon_store_generic, _listenerId));
                    else {
                        ImageView view = _imagesMapping.get(url);
                        if (view != null)
                            setScreenShotImage(url, view, _listenerId);
                    }
                    return;
                }
                // Any other result code is a process state, applied only when its "id" matches the
                // product on screen.
                String id = resultData.getString("id");
                if (_baseProductInfo != null && _baseProductInfo.getProductId().equals(id)) {
                    // product process state update
                    EProductDetailProcessState state = EProductDetailProcessState.fromInt(resultCode);
                    EntryProductStateProgress stateInformation = null;
                    if (state == EProductDetailProcessState.PROGRESS_IMPORT || state == EProductDetailProcessState.PROGRESS_DOWNLOADING) {
                        // The progress states carry total, current and a "what" value that indexes
                        // EProgress.values().
                        stateInformation = EntryProductStateProgress.create(state, resultData.getInt("total"), resultData.getInt("current"), EProgress.values()[resultData.getInt("what")]);
                    }
                    initializeState(state, stateInformation);
                }
            };
        };

        GettingProductsHelper.addProcessListener(GettingProductsHelper.EListenerId.DETAIL_VIEW, _productProcessReceiver);
        WebImagesCache.addListener(GettingProductsHelper.EListenerId.DETAIL_VIEW, _productProcessReceiver);

        // The previous delete receiver is unregistered first, so at most one is registered with
        // the application context at a time.
        if (_productRemoveReceiver != null) {
            ContextHelper.getApplicationContext().unregisterReceiver(_productRemoveReceiver);
            _productRemoveReceiver = null;
        }

        // Delete broadcasts drive the removal states: BeforeDeleteProduct maps to REMOVE_BEGIN and
        // AfterDeleteProduct to REMOVE_FINISH, for the product on screen only, with ids compared
        // case-insensitively.
        _productRemoveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (_baseProductInfo != null) {

                    SAProductMain current_product = _baseProductInfo;
                    String id = intent.getStringExtra("id");
                    String action = intent.getAction();

                    if (action.equalsIgnoreCase("BeforeDeleteProduct")){
                        if (id.equalsIgnoreCase(current_product.getProductId())) {
                            initializeState(EProductDetailProcessState.REMOVE_BEGIN, null);
                        }
                    }
                    else if (action.equalsIgnoreCase("AfterDeleteProduct")) {
                        if (id.equalsIgnoreCase(current_product.getProductId())) {
                            initializeState(EProductDetailProcessState.REMOVE_FINISH, null);
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter("BeforeDeleteProduct");
        filter.addAction("AfterDeleteProduct");


        ContextHelper.getApplicationContext().registerReceiver(_productRemoveReceiver, filter);
    }

    private BroadcastReceiver _productRemoveReceiver = null;

    /**
     * Non-null while a details request is pending. The receiver clears it after handling a
     * broadcast.
     */
    private BroadcastReceiver _receiverDetails;
    /**
     * Cancels a pending details request: it sends the cancel intent under the details name, drops
     * the cached response entry, and unregisters the receiver. The catch ignores failures when the
     * receiver is no longer registered.
     */
    void unregisterRequest() {
        if (_receiverDetails != null) {
            if (_baseProductInfo != null) {
                Intent cancel = new Intent("SARequestCANCEL");
                cancel.putExtra("SARequestName", getDetailsId());
                cancel.setClass(ContextHelper.getApplicationContext(), SARequestService.class);
                ContextHelper.getApplicationContext().startService(cancel);

                SARequestService.getInstance().getCachedResponse().remove(_baseProductInfo.getProductId());
            }
            try { ContextHelper.getApplicationContext().unregisterReceiver(_receiverDetails); } catch (Exception e) { }
            _receiverDetails = null;
        }
    }

    /**
     * Asks for the product's details, cache first. On a cache miss it registers a one-shot
     * receiver for the finished and failed actions before starting the service, so the result
     * broadcast cannot arrive before the receiver exists.
     */
    void startRequestDetails() {
        unregisterRequest();

        if (_baseProductInfo == null)
            return;

        SAResponseProductsDetails details = (SAResponseProductsDetails) SARequestService.getInstance().getCachedResponse().get(getDetailsId());
        if (details == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("SARequestFinished_" + getDetailsId());
            filter.addAction("SARequestFailed_" + getDetailsId());

            _receiverDetails = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    if (_baseProductInfo == null)
                        return;

                    String action = intent.getAction();
                    String title = intent.getStringExtra("SARequestName");

                    // Acts only if the request name contains the current product's id, which
                    // guards against a product switch while the request was running.
                    if (title.contains(_baseProductInfo.getProductId())) {
                        if (action.contains("SARequestFinished_")) {
                            // On success the response is read back from the cache, and only the
                            // first details entry is used. An empty list leaves the current
                            // details unchanged, while a failure clears them.
                            SAResponseProductsDetails details = (SAResponseProductsDetails) SARequestService.getInstance().getCachedResponse().get(getDetailsId());
                            if (details.getProductDetails().size() != 0)
                                setDetailsInfo(details.getProductDetails().get(0));
                        } else {
                            setDetailsInfo(null);
                        }
                    }

                    // The receiver unregisters itself after any broadcast. The field is cleared
                    // only if no newer request has replaced it.
                    ContextHelper.getApplicationContext().unregisterReceiver(this);
                    if (this == _receiverDetails)
                        _receiverDetails = null;
                }
            };

            ContextHelper.getApplicationContext().registerReceiver(_receiverDetails, filter);

            Intent intent = new Intent("SARequestSTART");
            intent.putExtra("SARequestName", getDetailsId());
            intent.putExtra("SARequestType", SARequestService.ESARequestType.ProductsDetails.value);
            intent.putExtra("SARequestProductIdentifiers", new String[] { _baseProductInfo.getProductId() });
            intent.setClass(ContextHelper.getApplicationContext(), SARequestService.class);

            ContextHelper.getApplicationContext().startService(intent);
        } else {
            // A cached response is applied at once: its first entry, or null when the list is
            // empty.
            if (details.getProductDetails().size() != 0)
                setDetailsInfo(details.getProductDetails().get(0));
            else
                setDetailsInfo(null);
        }
    }

    /**
     * Reads the product's stored process state from GettingProductsHelper. With no product or no
     * stored state it uses NONE, which shows the idle buttons.
     */
    protected void beginInitializeState() {
        EntryProductState stateInformation = null;
        if (_baseProductInfo != null) {
            stateInformation = GettingProductsHelper.getInstance().getProductState(_baseProductInfo.getId());
        }
        if (stateInformation == null) {
            stateInformation = new EntryProductState(EProductDetailProcessState.NONE);
        }
        initializeState(stateInformation.getState(), stateInformation);
    }

/**
 * Inflater and parent from onCreateView, used later to inflate word rows with the right layout
 * params.
 */
private ViewGroup _container;
private LayoutInflater _inflater;


    /**
     * Callback that tells the owner the child views are bound and putProduct can fill them.
     */
    public static interface IDetailsDelegate {
        public void viewDidCreated();
    }

    /**
     * Binds every child view and wires the listeners. It must run after this view's layout content
     * exists, and putProduct does no UI work until it has run. It ends by notifying the delegate
     * and replaying any product stored earlier.
     */
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;
        _container = container;
        _contentView = (RelativeLayout) findViewById( R.id.store_details_rootdetails);
        _rootLinear =  (LinearLayout) _contentView.findViewById(R.id.store_details_root_linear);
        _rootContentScroll = (ScrollView) _contentView.findViewById(R.id.rootContentScroll);

        _authorName = (TextView) _contentView.findViewById(R.id.details_author);
        _productName = (TextView) _contentView.findViewById(R.id.details_product_name);

        _txtLeft = (TextView) _contentView.findViewById(R.id.txt_left);
        _rootDescription = (LinearLayout) _contentView.findViewById(R.id.rootDescription);
        _txtRight = (TextView) _contentView.findViewById(R.id.txt_right);

        _detailsDescription = (TextView) _contentView.findViewById(R.id.store_details_description);
        _productIcon = (ImageView) _contentView.findViewById(R.id.details_icon);
        _productIcon.setImageResource(R.drawable.icon_store_generic);

        _screenShotsScrollView = (HorizontalScrollView)  _contentView.findViewById(R.id.store_details_screenshots_scroll);
        _screenShotsLayout = (LinearLayout) _contentView.findViewById(R.id.store_details_screenshots);
        _screenShotsLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) { }
        });

        _layoutThumbnails = (RelativeLayout) _contentView.findViewById(R.id.pnl_thumbnails);
        _releaseDate = (TextView) _contentView.findViewById(R.id.store_details_releasedate);
        _size = (TextView) _contentView.findViewById(R.id.store_details_size);
        _category = (TextView) _contentView.findViewById(R.id.store_details_category);
        _languageAndCategory = (TextView) _contentView.findViewById(R.id.store_details_langandcat);
        _listWordView = (LinearLayout) _contentView.findViewById(R.id.store_details_words_list);



        _loadingScreenShot = _contentView.findViewById(R.id.store_details_screenshots_loading);
        _loadingView = inflater.inflate(R.layout.store_details_words_loading, container, false);
        _progressBar = (ProgressBar) _contentView.findViewById(R.id.store_details_progress);
        _btnOpen = (Button) _contentView.findViewById(R.id.store_details_btnopenproduct);
        // getDimension returns pixels, so the text size is set in COMPLEX_UNIT_PX to avoid scaling
        // it twice.
        _btnOpen.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextHelper.getApplicationContext().getResources().getDimension(R.dimen.store_btn_txt_size));
        _btnDownload = (Button) _contentView.findViewById(R.id.store_details_btndwnldproduct);
        _btnDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, ContextHelper.getApplicationContext().getResources().getDimension(R.dimen.store_btn_txt_size));
        _actionState = (TextView) _contentView.findViewById(R.id.store_details_actionstate);
        UIHelper.increaseTextSize(_actionState, 0.8f);
        _actionStateValue = (TextView) _contentView.findViewById(R.id.store_details_actionstate_value);
        UIHelper.increaseTextSize(_actionStateValue, 0.8f);
        _badgeImage = (ImageView) _contentView.findViewById(R.id.store_details_badge_img);
        _badgeText = (TextView) _contentView.findViewById(R.id.store_details_badge_txt);
        _txtInfo = (TextView) _contentView.findViewById(R.id.txtstoredetailsinfo);
        _webViewParent = (RelativeLayout) _contentView.findViewById(R.id.store_details_webroot);
        _webRadioGroup = (LinearLayout) _contentView.findViewById(R.id.store_details_radiogroup);
        _webButtonsGroupParent = _contentView.findViewById(R.id.store_details_radiogrouproot);






        _store_details_content_totalwords = _contentView.findViewById(R.id.store_details_content_totalwords);
        _store_details_content_wordtitle = _contentView.findViewById(R.id.store_details_content_wordtitle);

        _mainView = (AdvancedScrollView) _contentView.findViewById(R.id.store_details_mainView);
        // Infinite scroll: when the bottom of the word list is within 10 px of the scroll view's
        // visible bottom, the next page is added after 1 s. For example, a list top at y=300 with
        // height 1500 gives a bottom at 1800, and a visible bottom of 1795 gives 1800 <= 1805, so
        // a page loads.
        _mainView.setListenerScroll(_mainView.new AdvancedScrollListener() {

            @Override
            public void OnChangeScroll()
            {
                if (_loading)
                    return;

                if (_listWordView == null)
                    return;

                if (_detailsInfo == null || _lastIndex >= _detailsInfo.getCountOfWords())
                    return;

                int[] webCoordinates = new int[2];
                _listWordView.getLocationOnScreen(webCoordinates);
                Rect rectMainView = new Rect();

                _mainView.getGlobalVisibleRect(rectMainView);

                if (webCoordinates[1] + _listWordView.getMeasuredHeight() <= rectMainView.bottom + 10) {
                    // _loading stops further scroll events from queuing more pages until the
                    // delayed fill runs.
                    _loading = true;

                    _mainView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            _loading = false;
                            fillWordsStartAt(_lastIndex, WORDS_TOSHOW);
                        }
                    }, 1000);
                }
            }
        });

        // Content stays hidden until putProduct shows a product.
        _contentView.setVisibility(View.INVISIBLE);


        _mainView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });



            _linkLabel = (TextView) _contentView.findViewById(R.id.store_details_txtLink);

        // External link types go to a browser chooser. Other links open in the in-app browser, and
        // parameters are stripped from the URL in both cases.
        _linkLabel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_baseProductInfo == null)
                    return;

                if (_baseProductInfo.getLinkUrl() == null)
                    return;

                EWebActionType type = UrlHelper.checkUrl(_baseProductInfo.getLinkUrl());
                if (type == EWebActionType.ExternalSilence || type == EWebActionType.ExternalBrowser) {
                    ActivityWebBrowser.showChooseExternalBrowser(UrlHelper.removeParams(_baseProductInfo.getLinkUrl()));
                    return;
                }

                Intent browserIntent = new Intent(ContextHelper.getApplicationContext(), ActivityWebBrowser.class);
                browserIntent.putExtra("url", UrlHelper.removeParams(_baseProductInfo.getLinkUrl()));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextHelper.getApplicationContext().startActivity(browserIntent);
            }
        });
        // Splits the tab row evenly on every layout pass. A 600 px row with 3 tabs gives each tab
        // 200 px, with 10 px top and bottom margins.
        if (_webRadioGroup != null) {
            _webRadioGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    int parentWidth = _webRadioGroup.getMeasuredWidth();
                    int childCount = _webRadioGroup.getChildCount();


                    // Returning on an empty row also avoids dividing by zero.
                    if (childCount == 0)
                        return;

                    int width = parentWidth / childCount;
                    for (int i = 0; i < childCount; ++i) {
                        View view = _webRadioGroup.getChildAt(i);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = 10;
                        params.topMargin =10;
                        view.setLayoutParams(params);
                    }

                }
            });
        }





        _cancel = (ImageView) _contentView.findViewById(R.id.store_details_imgcancel);

        // Cancelling takes two taps. The first arms _isCancelAllowed, a hint toast is posted 500
        // ms later if it is still armed, and the flag is disarmed 2500 ms after that. A second tap
        // while armed cancels the product process.
        _cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_baseProductInfo == null)
                    return;

                if (_isCancelAllowed) {
                    GettingProductsHelper.getInstance().cancelProcessProduct(_baseProductInfo.getProductId(),
                            ContextHelper.getApplicationContext().getResources().getString(R.string.canceled_successfully),
                            EStoreDownloadResult.CancelledByUserDuringDownload);

                    _isCancelAllowed = false;
                } else {
                    _isCancelAllowed = true;
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {

                            if (_isCancelAllowed)
                            _cancel.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastStoreHelper.ShowToastWithText(ContextHelper.getApplicationContext().getString(R.string.to_cancel_the_download_info), Toast.LENGTH_SHORT);
                                }
                            });

                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    if (_isCancelAllowed)
                                        _isCancelAllowed = false;
                                }
                            }, 2500);
                        }
                    }, 500);
                }
            }
        });
        // The open button only acts on installed products: an older installed version starts an
        // update through processClickForProduct, and otherwise the product is opened.
        _btnOpen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_baseProductInfo == null)
                    return;

                ProductEntity product = ProviderProduct.getCachedProducts().get(_baseProductInfo.getProductId());
                if (product != null) {
                    if (product.getProductVersion() < _baseProductInfo.getVersion())
                        GettingProductsHelper.processClickForProduct(_baseProductInfo, true, true, true);
                    else
                        GettingProductsHelper.openProduct(product, "Product Details");
                }
            }
        });
        // Tapping an installed product uses the same two-tap confirmation as cancel. A confirmed
        // removal logs the event, marks the summary as Restore, queues the removal, and decrements
        // the request-download counter when the installed version is older, never going below 0. A
        // product that is not installed starts the get or buy flow.
        _btnDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_baseProductInfo == null)
                    return;

                if (ProviderProduct.getCachedProducts().containsKey(_baseProductInfo.getProductId())) {
                    if (_isRemoveAllowed) {
                        boolean isHaveOldVersion = isProductWithOldVersion();

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Product name", _baseProductInfo.getTitle());
                        params.put("Product id", _baseProductInfo.getProductId());
                        params.put("Product price type", FlurryService.getPriceTypeName(_baseProductInfo.getPriceType()));
                        params.put("Sender", "Product Details");
                        FlurryAgent.logEvent("Store remove product started", params);
                        // product already cached
                        _baseProductInfo.setDownloadType(EStoreDownloadType.Restore);
                        QueueRemoveProduct.add(_baseProductInfo.getProductId());

                        if (isHaveOldVersion)
                        {
                            int value = SettingsHelper.getSettingsUtils().getRequestDownloadValue();
                            if (value > 0)
                                SettingsHelper.getSettingsUtils().setRequestDownloadValue(value - 1);
                        }

                        _isRemoveAllowed = false;
                    } else {
                        _isRemoveAllowed = true;
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {

                                if (_isRemoveAllowed)
                                    _btnDownload.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastStoreHelper.ShowToastWithText(ContextHelper.getApplicationContext().getString(R.string.to_remove_product_info), Toast.LENGTH_SHORT);
                                        }
                                    });

                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (_isRemoveAllowed)
                                            _isRemoveAllowed = false;
                                    }
                                }, 2500);
                            }
                        }, 500);
                    }
                } else {
                    // product is not cached
                   GettingProductsHelper.processClickForProduct(_baseProductInfo, false, true, true);
                }
            }
        });

        // Runs after all views are bound, so the delegate can call putProduct right away.
        if (detailsDelegate  != null)
            detailsDelegate.viewDidCreated();

        // A product stored before the views existed is cleared and re-posted. Clearing the field
        // stops putProduct's same-reference check from skipping it.
        if (_baseProductInfo != null) {
            final SAProductMain baseProductInfo = _baseProductInfo;
            _baseProductInfo = null;
            if (baseProductInfo != null) {
                _mainView.post(new Runnable() {
                    @Override
                    public void run() {
                        putProduct(baseProductInfo);
                    }
                });
            }
        }

    }

    /**
     * True when the installed version is below the store version, for example 1.0 against 1.1. Any
     * exception, such as a product missing from the cache, gives false.
     */
    private boolean isProductWithOldVersion() {
        try {
            float productVersionOnDevice = ProviderProduct.getCachedProducts().get(_baseProductInfo.getProductId()).getProductVersion();
            float productVersion = _baseProductInfo.getVersion();

            if (productVersionOnDevice < productVersion)
            return true;
            else
            return false;
        }
        catch (Exception exc)
        {
            return false;
        }
    }

    /**
     * _loading is set while a word page load is pending. The two Allowed flags are the armed
     * states of the two-tap cancel and remove confirmations, set and cleared by the button
     * handlers and their Timer tasks.
     */
    boolean _loading = false;
    private boolean _isCancelAllowed = false;
    private boolean _isRemoveAllowed = false;

    /**
     * Lets each WebView load its first page in place. Every later page start, such as a tapped
     * link, opens a browser chooser for that URL and stops loading in the WebView.
     */
    private class WebViewClientCustom extends WebViewClient {


        private boolean _isFirstPage = true;
        public void RestoreStates(){}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!_isFirstPage){
                showChooseExternalBrowser(url);
                view.stopLoading();
            }
            if (_isFirstPage)
                _isFirstPage = false;
        }

        public void showChooseExternalBrowser(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent chooser = Intent.createChooser(intent, ContextHelper.getApplicationContext().getString(R.string.choose_browser));
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextHelper.getApplicationContext().startActivity(chooser);
        }

    }

    /**
     * Index of the tab whose page is attached, or -1 before web tabs are built.
     */
    int _selectedWebIndex = -1;

    /**
     * Chooses a tab background by position: a single tab, then left for the first, right for the
     * last, and middle for the rest. With 3 tabs, index 0 is left, 1 is middle and 2 is right.
     */
    private int getButtonSkin(int index, int length) {
        if (length == 1)
            return R.drawable.tab_single;

        if (index == 0)
            return R.drawable.tab_left;

        if (index == length - 1)
            return R.drawable.tab_right;

        return R.drawable.tab_middle;
    }

    /**
     * The selected-state backgrounds, chosen by the same position rules as getButtonSkin so each
     * tab's normal and pressed shapes match.
     */
    private int getButtonSkinSelected(int index, int length) {
        if (length == 1)
            return R.drawable.tab_single_pressed;

        if (index == 0)
            return R.drawable.tab_left_pressed;

        if (index == length - 1)
            return R.drawable.tab_right_pressed;

        return R.drawable.tab_middle_pressed;
    }
}
