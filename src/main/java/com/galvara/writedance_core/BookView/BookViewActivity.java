/*
 * Shows one book as a paged ViewPager and builds the navigation overlays around it: a top bar
 * installed as the action bar's custom view, a bottom slider bar with a floating preview box, a
 * vertical list of page titles, and a horizontal strip of page thumbnails. onCreate reads the
 * book's page list from a property-list asset into SettingsManager.pageList and totalPage, and the
 * later init methods depend on those values. Every overlay ends by passing a zero-based page index
 * to changeToPage, which moves the pager. Layout numbers are in a 1024-unit-wide design space;
 * hand-built layout params multiply them by SettingsManager.screenRatio. Three boolean fields
 * coordinate the slider, the strip's scroll callbacks and the 500 ms zoom animations between the
 * strip and the page view.
 */
package com.galvara.writedance_core.BookView;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.BookViewActivityDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDHorizontalScrollViewListener;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView.WDHorizontalScrollView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.BookView.VerticalBookIndex.WDListRowAdapter;
import com.galvara.writedance_core.BookView.WDPage.WDPageViewAdapter;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLHandler;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLParser;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The activity receives its own tab, list-item, seek-bar and strip-scroll callbacks, and it
 * implements BookViewActivityDelegate so other views can ask it to change page, move the slider,
 * toggle the navigation or share an image.
 */
public class BookViewActivity extends ActionBarActivity implements ActionBar.TabListener, BookViewActivityDelegate, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, WDHorizontalScrollViewListener {

    private RelativeLayout contentView;
    /**
     * Supplies the page views for mViewPager; onCreate sets its count to the number of entries in
     * the page mapping.
     */
    WDPageViewAdapter mWDPagerFragmentPagerAdapter;
    ViewPager mViewPager;

    /**
     * Vertical title index; one row per page, in the same order as SettingsManager.pageList.
     */
    ListView verticalBookIndexView;
    /**
     * Root of the horizontal thumbnail strip. Its children are found again by string tags such as
     * "horizontal_book_index_scrollview".
     */
    RelativeLayout horizontalBookIndexView;

    /**
     * Preview box above the slider. It is shown while the slider is dragged and filled by
     * setUpSliderView.
     */
    RelativeLayout sliderThumbnailView;
    RelativeLayout mSliderBar;
    /**
     * Progress is the zero-based page index, from 0 to totalPage - 1.
     */
    SeekBar mSlider;

    /**
     * This is the small icon, not the larger transparent hit button next to it. Its selected state
     * both picks its drawable and records whether the vertical list is open.
     */
    ImageButton verticalBookIndexBtn;
    ImageButton normalFontBtn;
    ImageButton largeFontBtn;
    /**
     * The selected state of this icon decides which way toggleHorizontalBookIndex goes: selected
     * means the strip is open or opening.
     */
    ImageButton horizontalBookIndexBtn;

    /**
     * Set true as soon as the strip opens and cleared only when the closing animation ends. While
     * it is true, slider events scroll the strip and do not move the pager.
     */
    boolean isHorizontalBookIndexShown = false;
    /**
     * Set by onStopTrackingTouch and cleared by onHorizontalScrollChanged once the strip reaches
     * the slider's page. This keeps the scroll callbacks from writing intermediate pages back into
     * the slider.
     */
    boolean isScrollBySlider = false;
    /**
     * Guard for the zoom animations. It is set before each animation starts and cleared in its
     * onAnimationEnd; strip toggles and thumbnail taps are ignored while it is true.
     */
    boolean isSwitchingBetweenHorizontalBookIndex = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. Overlay mode lets the action
        // bar draw on top of the pager instead of pushing it down.
        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_book_view);

        // Runs before any step below that reads SettingsManager fields, such as screenRatio in
        // initTopNavigation.
        SettingsManager.getInstance().init(this);


        // initTopNavigation installs the custom top bar. The bar then starts hidden, and
        // toggleTopNavigation shows it later together with the slider bar.
        final ActionBar actionBar = getSupportActionBar();
        initTopNavigation();
        actionBar.hide();

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // Only created here; its count is set after the page mapping has been parsed.
        mWDPagerFragmentPagerAdapter = new WDPageViewAdapter(this, mViewPager);

        // Reads "<bookSKU>/<bookSKU>_page_mapping.plist" from the assets; try-with-resources
        // closes the stream on every path.
        try (InputStream file = getAssets().open(SettingsManager.bookSKU + "/" + SettingsManager.bookSKU + "_page_mapping.plist")) {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(file);
            // The root dictionary's "pageMap" entry is an array of page names; index i is page i
            // everywhere in this class.
            NSArray pageMapList = (NSArray) rootDict.objectForKey("pageMap");

            // Kept as static state so that the index builders, the slider and the thumbnail
            // lookups can all map a page index to a page name.
            SettingsManager.pageList = pageMapList;
            SettingsManager.totalPage = SettingsManager.pageList.count();

            // The adapter's count sets how many pages the pager can show and how many tabs the
            // loop below adds.
            mWDPagerFragmentPagerAdapter.setCount(SettingsManager.totalPage);

        } catch (Exception e) {
            // A missing or malformed mapping only prints a stack trace. onCreate carries on, and
            // pageList and totalPage keep whatever values they held before.
            e.printStackTrace();
        }

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < mWDPagerFragmentPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mWDPagerFragmentPagerAdapter.getPageTitle(i))
                            .setTabListener(this));
        }

        // The order matters. The vertical list and the slider read pageList and totalPage. The
        // strip is built last and calls setUpHorizontalBookIndexLabels(0), so it needs at least
        // one page in the mapping.
        initVerticalBookIndexView();
        initSlider();
        initHorizontalBookIndexView();
    }

    /**
     * Builds the whole strip overlay once: a header bar with a title and label area, a paged
     * horizontal scroll view with one thumbnail per page, and left and right arrows. It stays
     * hidden until toggleHorizontalBookIndex opens it.
     */
    public void initHorizontalBookIndexView(){
        horizontalBookIndexView = (RelativeLayout)findViewById(R.id.horizontalBookIndexView);
        horizontalBookIndexView.setBackgroundColor(Color.DKGRAY);
        // Returning true consumes every touch that reaches the strip's background, so taps on
        // empty areas do not fall through to the pager underneath.
        horizontalBookIndexView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        WDImageView titleBarBg = new WDImageView(this);
        // init takes left, top, width and height in design units; the header band spans the full
        // 1024 width from y = 43 to y = 188, where the scroll view begins.
        titleBarBg.init(0, 43, 1024, 145);
        titleBarBg.setImageBitmap(BitmapHelper.readBitmap(this, R.drawable.navigation_top_menubar_bg));
        horizontalBookIndexView.addView(titleBarBg);

        WDImageView titleLine = new WDImageView(this);
        titleLine.init(510, 60, 3, 95);
        titleLine.setImageBitmap(BitmapHelper.readBitmap(this, R.drawable.navigation_top_menubar_dotline));
        horizontalBookIndexView.addView(titleLine);

        WDTextView titleText = new WDTextView(this);
        titleText.setText("test");
        titleText.setGravity(Gravity.LEFT);
        Typeface font = TypefacesCacheHelper.get(this, "fonts/" + SettingsManager.DEFAULT_EN_FONT + ".otf");
        titleText.setTypeface(font);
        titleText.setLineSpacing(1.0f, 1.0f);
        titleText.init(530, 110, 470, 45);
        // setUpHorizontalBookIndexLabels finds this view by its tag and replaces its text, font
        // and line spacing for the centred page.
        titleText.setTag("horizontal_book_index_title_text");
        horizontalBookIndexView.addView(titleText);

        // Container for the per-page label views; it is emptied and refilled every time the labels
        // are set up.
        RelativeLayout labelsView = new RelativeLayout(this);
        RelativeLayout.LayoutParams labelsViewLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        labelsView.setLayoutParams(labelsViewLP);
        labelsView.setTag("horizontal_book_index_title_labels_view");
        horizontalBookIndexView.addView(labelsView);
        // This call must come after the title text and the labels container have been added,
        // because it looks both up by tag.
        setUpHorizontalBookIndexLabels(0);



        final WDHorizontalScrollView scrollView = new WDHorizontalScrollView(this);
        // Height left for thumbnails, in design units: screen height divided by screenRatio, minus
        // the 188-unit header and the 45-unit slider bar. For example, 1536 px at ratio 2.0 gives
        // 768 - 233 = 535.
        int contentHeight = (int)(this.getResources().getDisplayMetrics().heightPixels/SettingsManager.screenRatio - 188 - 45);
        scrollView.init(0, 188, 1024, contentHeight);
        // Content width is 408 units of padding on each side plus one 208-unit slot per page; 10
        // pages give 816 + 2080 = 2896. With this padding, scrolling to i * 208 puts thumbnail i
        // in the slot at x = 408, whose centre is near the screen's midpoint at 512.
        scrollView.setContentSize(816 + 208 * SettingsManager.totalPage, contentHeight);
        horizontalBookIndexView.addView(scrollView);
        // frameSizeWidth is given one slot width in pixels (208 units scaled), while init and
        // setContentSize take design units.
        scrollView.frameSizeWidth = (int)(208 * SettingsManager.screenRatio);
        scrollView.setPagingEnabled();
        // Scroll movements are reported to onHorizontalScrollChanged, which keeps the slider and
        // the labels in step with the centred thumbnail.
        scrollView.setScrollViewListener(this);
        scrollView.setTag("horizontal_book_index_scrollview");





        // Thumbnail i sits at x = 408 + i * 208 with a width of 200 units, leaving an 8-unit gap
        // between neighbours; page 2 therefore starts at 824.
        for(int i = 0; i < SettingsManager.totalPage; i++){
            String pageName = SettingsManager.pageList.objectAtIndex(i).toString();
            WDImageView pageThumbnail = new WDImageView(this);
            // Prefers the "_thumbnail_full_<language>.png" image and falls back to
            // "_thumbnail_<language>.png" when the first cannot be read. The same two-step lookup
            // is repeated in every zoom animation below.
            String resPathFull = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_full_" + SettingsManager.language + ".png";
            Bitmap image = BitmapHelper.readBitmapFromAssestsPath(this, resPathFull);
            if(image == null){
                resPathFull = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_" + SettingsManager.language + ".png";
                image = BitmapHelper.readBitmapFromAssestsPath(this, resPathFull);
            }
            // Keeps the image's aspect ratio at a width of 200 units; a 400 x 300 image gives a
            // height of 150.
            int thumbnailHeight = (int)(image.getHeight() * ((float) 200 / image.getWidth()));
            pageThumbnail.init(408 + i*208, 0, 200, thumbnailHeight);
            // A thumbnail taller than the content area gets a negative bottom margin equal to its
            // overflow in pixels; for example, 600 against 535 at ratio 2.0 gives -130.
            if(thumbnailHeight > contentHeight){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)pageThumbnail.getLayoutParams();
                layoutParams.bottomMargin = (int)( (contentHeight - thumbnailHeight) * SettingsManager.screenRatio);
                pageThumbnail.setLayoutParams(layoutParams);
            }
            pageThumbnail.setImageBitmap(image);
            // The page index is stored as the tag; switchFromHorizontalBookIndexToPageView reads
            // it back with parseInt.
            pageThumbnail.setTag(i);
            pageThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switchFromHorizontalBookIndexToPageView((WDImageView)view);
                }
            });
            scrollView.addContent(pageThumbnail);
        }

        // Hidden once all thumbnails are added; the arrows below are added to the hidden strip as
        // well.
        horizontalBookIndexView.setVisibility(View.GONE);

        WDImageView leftArrow = new WDImageView(this);
        leftArrow.init(0, 217, 50, 98);
        leftArrow.setImageBitmap(BitmapHelper.readBitmap(this, R.drawable.horizontal_book_index_left));
        horizontalBookIndexView.addView(leftArrow);
        // Tag 3003 is the same code as the slider's previous button, so sliderButtonClicked
        // handles this arrow as "previous"; 3004 on the right arrow means "next".
        leftArrow.setTag(3003);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sliderButtonClicked((ImageView)view);
            }
        });

        WDImageView rightArrow = new WDImageView(this);
        rightArrow.init(974, 217, 50, 98);
        rightArrow.setImageBitmap(BitmapHelper.readBitmap(this, R.drawable.horizontal_book_index_right));
        horizontalBookIndexView.addView(rightArrow);
        rightArrow.setTag(3004);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sliderButtonClicked((ImageView)view);
            }
        });
    }

    /**
     * Opens or closes the strip with a zoom animation on a temporary thumbnail overlay, and the
     * icon's selected state chooses the direction. Closing grows the centred thumbnail to full
     * screen width over the pager. Opening shrinks a full-width thumbnail into the strip's centre
     * slot.
     */
    public void toggleHorizontalBookIndex(){
        if(!isSwitchingBetweenHorizontalBookIndex) {
            if (horizontalBookIndexBtn.isSelected()) {
                horizontalBookIndexBtn.setSelected(false);
                isSwitchingBetweenHorizontalBookIndex = true;

                // The pager moves to the slider's page first, so the right page is already
                // underneath when the overlay is removed at the end of the animation.
                int targetPage = mSlider.getProgress();
                changeToPage(targetPage);


                WDImageView pageThumbnailStatic = new WDImageView(this);
                String pageName = SettingsManager.pageList.objectAtIndex(targetPage).toString();
                String resPath = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_full_" + SettingsManager.language + ".png";
                Bitmap thumbImage = BitmapHelper.readBitmapFromAssestsPath(this, resPath);
                if (thumbImage == null) {
                    resPath = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_" + SettingsManager.language + ".png";
                    thumbImage = BitmapHelper.readBitmapFromAssestsPath(this, resPath);
                }
                pageThumbnailStatic.setImageBitmap(thumbImage);

                // The overlay matches the strip's centre slot in pixels: 200 units wide, with its
                // height taken from the image's aspect ratio, at left 408 and top 188, the scroll
                // view's top.
                RelativeLayout.LayoutParams thumbLP = new RelativeLayout.LayoutParams((int)(200 * SettingsManager.screenRatio), (int)(thumbImage.getHeight() * ((float) 200 / thumbImage.getWidth()) * SettingsManager.screenRatio));
                thumbLP.leftMargin = (int)(408 * SettingsManager.screenRatio);
                thumbLP.topMargin = (int)(188  * SettingsManager.screenRatio);
                pageThumbnailStatic.setLayoutParams(thumbLP);
                pageThumbnailStatic.setTag("horizontal_book_index_page_thumb_static");
                horizontalBookIndexView.addView(pageThumbnailStatic);


                // One factor for both axes keeps the aspect ratio. A ScaleAnimation without a
                // pivot scales about the view's top-left corner, so together with the translation
                // by -408 and -188 units the overlay ends at the screen's top-left with the full
                // screen width. For example, 2048 px / 400 px gives 5.12.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, (float)this.getResources().getDisplayMetrics().widthPixels /thumbLP.width, 1.0f, (float)this.getResources().getDisplayMetrics().widthPixels /thumbLP.width);
                scaleAnimation.setDuration(500);
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, -408 * SettingsManager.screenRatio, 0.0f, -188 * SettingsManager.screenRatio);
                translateAnimation.setDuration(500);

                // Passing true makes the scale and the translation share one interpolator; both
                // run for 500 ms.
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only one overlay with this tag exists at a time, because
                        // isSwitchingBetweenHorizontalBookIndex blocks starting another animation
                        // until this one ends.
                        WDImageView image = (WDImageView)horizontalBookIndexView.findViewWithTag("horizontal_book_index_page_thumb_static");
                        ((ViewGroup)image.getParent()).removeView(image);
                        horizontalBookIndexView.setVisibility(View.GONE);
                        isHorizontalBookIndexShown = false;
                        isSwitchingBetweenHorizontalBookIndex = false;
                        // The adapter is told that the page view is visible again, but only once
                        // the strip is hidden.
                        mWDPagerFragmentPagerAdapter.pageViewDidAppear();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                pageThumbnailStatic.startAnimation(animationSet);
            } else {
                horizontalBookIndexBtn.setSelected(true);
                isSwitchingBetweenHorizontalBookIndex = true;

                // The labels are filled for the slider's current page before the strip becomes
                // visible.
                final int targetPage = mSlider.getProgress();
                setUpHorizontalBookIndexLabels(targetPage);

                final WDHorizontalScrollView scrollView = (WDHorizontalScrollView)horizontalBookIndexView.findViewWithTag("horizontal_book_index_scrollview");
                // Posted so that the scroll runs after the strip, which is still GONE at this
                // point, has been laid out; scrollTo(page * 208 * ratio) centres that page's
                // thumbnail.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                         scrollView.scrollTo((int)(targetPage * 208 * SettingsManager.screenRatio), 0);
                    }
                });

                WDImageView pageThumbnailStatic = new WDImageView(this);
                String pageName = SettingsManager.pageList.objectAtIndex(targetPage).toString();
                String resPath = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_full_" + SettingsManager.language + ".png";
                Bitmap thumbImage = BitmapHelper.readBitmapFromAssestsPath(this, resPath);
                if (thumbImage == null) {
                    resPath = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_" + SettingsManager.language + ".png";
                    thumbImage = BitmapHelper.readBitmapFromAssestsPath(this, resPath);
                }
                pageThumbnailStatic.setImageBitmap(thumbImage);

                // A full-width overlay whose height follows the image's aspect ratio; for example,
                // a 1024 x 768 image on a 2048 px wide screen gives a height of 1536.
                RelativeLayout.LayoutParams thumbLP = new RelativeLayout.LayoutParams(
                        this.getResources().getDisplayMetrics().widthPixels,
                        (int)(thumbImage.getHeight() * ((float) this.getResources().getDisplayMetrics().widthPixels  / thumbImage.getWidth())));
                // The bottom margin is the screen height minus the overlay height, so it is 0 when
                // the scaled image exactly fills a 1536 px tall screen.
                thumbLP.bottomMargin = this.getResources().getDisplayMetrics().heightPixels - thumbLP.height;
                pageThumbnailStatic.setLayoutParams(thumbLP);
                pageThumbnailStatic.setTag("horizontal_book_index_page_thumb_static");
                horizontalBookIndexView.addView(pageThumbnailStatic);


                // This reverses the closing zoom: the overlay scales from full width down to 200
                // units in pixels and moves by +408 and +188 units to land on the centre slot.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, (200*SettingsManager.screenRatio)/this.getResources().getDisplayMetrics().widthPixels, 1.0f,  (200*SettingsManager.screenRatio)/this.getResources().getDisplayMetrics().widthPixels);
                scaleAnimation.setDuration(500);
                TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 408 * SettingsManager.screenRatio, 0.0f,  188 * SettingsManager.screenRatio);
                translateAnimation.setDuration(500);

                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The strip is already visible, so the end of this animation only removes
                        // the overlay and releases the guard.
                        WDImageView image = (WDImageView)horizontalBookIndexView.findViewWithTag("horizontal_book_index_page_thumb_static");
                        ((ViewGroup)image.getParent()).removeView(image);
                        isSwitchingBetweenHorizontalBookIndex = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                pageThumbnailStatic.startAnimation(animationSet);
                // The strip is shown at once, behind the shrinking overlay, and the shown flag is
                // set now, so slider events during the animation already target the strip.
                horizontalBookIndexView.setVisibility(View.VISIBLE);
                isHorizontalBookIndexShown = true;

            }


            // Opening or closing the strip also closes the vertical list if it is open.
            if(verticalBookIndexBtn.isSelected()){
                verticalBookIndexBtn.setSelected(false);
                verticalBookIndexView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs when a thumbnail is tapped. It places an overlay exactly over the tapped thumbnail and
     * zooms it to full screen while the pager jumps to that page, then closes the strip and hides
     * the top navigation.
     */
    private void switchFromHorizontalBookIndexToPageView(final WDImageView view){
        if(!isSwitchingBetweenHorizontalBookIndex) {
            isSwitchingBetweenHorizontalBookIndex = true;
            int targetPage = Integer.parseInt(view.getTag().toString());
            changeToPage(targetPage);
            // The tapped thumbnail's layout params hold its position within the scroll content, in
            // pixels.
            RelativeLayout.LayoutParams viewLP = (RelativeLayout.LayoutParams)view.getLayoutParams();



            WDImageView pageThumbnailStatic = new WDImageView(this);
            String pageName = SettingsManager.pageList.objectAtIndex(targetPage).toString();
            String resPath = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_full_" + SettingsManager.language + ".png";
            Bitmap thumbImage = BitmapHelper.readBitmapFromAssestsPath(this, resPath);
            if (thumbImage == null) {
                resPath = SettingsManager.bookSKU + "/thumbnails/" + pageName + "_thumbnail_" + SettingsManager.language + ".png";
                thumbImage = BitmapHelper.readBitmapFromAssestsPath(this, resPath);
            }
            pageThumbnailStatic.setImageBitmap(thumbImage);

            WDHorizontalScrollView scrollView = (WDHorizontalScrollView)horizontalBookIndexView.findViewWithTag("horizontal_book_index_scrollview");

            RelativeLayout.LayoutParams thumbLP = new RelativeLayout.LayoutParams(viewLP.width, viewLP.height);
            // Subtracting the scroll offset turns the content x into a screen x. For example,
            // thumbnail 3 at ratio 2.0 has a margin of (408 + 624) * 2 = 2064; with scrollX 1248
            // the overlay starts at 816. The top adds the strip's 188-unit offset.
            thumbLP.leftMargin = viewLP.leftMargin - scrollView.getScrollX();
            thumbLP.topMargin = (int)(viewLP.topMargin  + 188 * SettingsManager.screenRatio);
            pageThumbnailStatic.setLayoutParams(thumbLP);
            pageThumbnailStatic.setTag("horizontal_book_index_page_thumb_static");
            horizontalBookIndexView.addView(pageThumbnailStatic);


            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, (float)this.getResources().getDisplayMetrics().widthPixels/thumbLP.width, 1.0f, (float)this.getResources().getDisplayMetrics().widthPixels/thumbLP.width);
            scaleAnimation.setDuration(500);
            // Translating by the negative margins moves the overlay's top-left corner to 0,0,
            // while the scale factor widens it to the full screen width.
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, -thumbLP.leftMargin, 0.0f, -thumbLP.topMargin);
            translateAnimation.setDuration(500);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    WDImageView image = (WDImageView) horizontalBookIndexView.findViewWithTag("horizontal_book_index_page_thumb_static");
                    ((ViewGroup) image.getParent()).removeView(image);
                    // The same state reset as closing with the toggle button: the guard is
                    // cleared, the icon is deselected, the strip is hidden and the flag is set to
                    // false.
                    isSwitchingBetweenHorizontalBookIndex = false;
                    horizontalBookIndexBtn.setSelected(false);
                    horizontalBookIndexView.setVisibility(View.GONE);
                    isHorizontalBookIndexShown = false;

                    // Passing true always takes the hide branch, which removes the action bar, the
                    // slider bar, the preview and the vertical list.
                    toggleTopNavigation(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            pageThumbnailStatic.startAnimation(animationSet);
        }
    }

    @Override
    public void onHorizontalScrollChanged(WDHorizontalScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Converts the scroll offset to design units and adds half a slot (104), so the page
        // changes once the strip is scrolled halfway past a slot. For example, scrollX 500 px at
        // ratio 2.0 gives 250 + 104 = 354, and floor(354 / 208) = 1.
        float absoluteLeftX = scrollView.getScrollX()/SettingsManager.screenRatio + 104;
        int targetPage = (int)Math.floor(absoluteLeftX/208.0f);
        if(targetPage != mSlider.getProgress())
        {
            // Scrolls started from the slider have already set the slider and the labels.
            // isScrollBySlider, set in onStopTrackingTouch, stops the following callbacks from
            // writing back into them.
            if(!isScrollBySlider){
                // setProgress here fires onProgressChanged, which does nothing while the strip is
                // shown, so only the slider's thumb moves.
                updateSliderPosition(targetPage);
                setUpHorizontalBookIndexLabels(targetPage);
            }
        } else {
            // The flag is cleared once the strip reaches the slider's page, so every callback of
            // a scroll after a slider release is suppressed.
            isScrollBySlider = false;
        }
    }

    /**
     * Fills the strip header for one page: the title text comes from that page's content XML, and
     * the label views are rebuilt from the "labelLists" entries of its Title dictionary.
     */
    private void setUpHorizontalBookIndexLabels(int page){
        String pageName = SettingsManager.pageList.objectAtIndex(page).toString();
        NSDictionary pageLayout = null;
        // Each page has its own layout file at "<bookSKU>/<page>/<page>.plist"; the "page_layout"
        // dictionary holds a "Title" entry with "Contents", "line_spacing" and "labelLists".
        try (InputStream file = getAssets().open(SettingsManager.bookSKU+"/"+pageName+"/"+pageName+".plist")) {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(file);
            pageLayout = (NSDictionary) rootDict.objectForKey("page_layout");
        } catch (Exception e) {
            e.printStackTrace();
        }


        NSDictionary titleDict = (NSDictionary)pageLayout.objectForKey("Title");
        NSDictionary contentDict = (NSDictionary)titleDict.get("Contents");

        String content_file = ((NSString) contentDict.objectForKey("content_file_chi")).toString();
        int line_spacing = StaticHelper.castNSStringToInt(contentDict.get("line_spacing"));

        XMLParser parser = new XMLParser(this);
        // Drops the last four characters, a three-letter extension and its dot, so "title.xml"
        // becomes "title"; the language code is then appended to build the path of the XML file
        // for the current language.
        String xmlFileName = content_file.substring( 0, content_file.length() - 4 );
        String xmlFilePath=SettingsManager.bookSKU+"/"+pageName+"/contents/"+SettingsManager.language+"/"+xmlFileName+"_"+SettingsManager.language+".xml";
        XMLHandler xmlData = parser.parse(xmlFilePath);

        // If the XML cannot be parsed, the title text keeps whatever it showed for the previous
        // page.
        if(xmlData != null)
        {
            String font_name = xmlData.getFontName();
            SpannableString text = xmlData.getStyledText(1, 1, 0, false);

            WDTextView textView = (WDTextView)horizontalBookIndexView.findViewWithTag("horizontal_book_index_title_text");
            textView.setText(text);
            textView.setGravity(Gravity.LEFT);
            textView.setTypeface(TypefacesCacheHelper.get(this, "fonts/" + font_name + ".otf"));
            // TextView.setLineSpacing takes extra spacing in pixels first and a multiplier second,
            // so line_spacing is added between lines at the normal multiplier.
            textView.setLineSpacing(line_spacing, 1.0f);
        }

        NSArray labelsList = (NSArray)titleDict.get("labelLists");
        RelativeLayout labelsView = (RelativeLayout) horizontalBookIndexView.findViewWithTag("horizontal_book_index_title_labels_view");
        // Cleared first so that labels from the previously centred page do not remain; when
        // "labelLists" is absent, the area stays empty.
        labelsView.removeAllViews();
        if(labelsList != null) {
            for(int i = 0; i < labelsList.count(); i++) {
                NSDictionary labelDict = (NSDictionary)labelsList.objectAtIndex(i);
                WDImageView imageView = new WDImageView(this);
                // Each label entry produces two views, an image and a text, both configured from
                // the same dictionary.
                imageView.setUpView(labelDict,pageName, true);
                labelsView.addView(imageView);

                WDTextView textView = new WDTextView(this);
                textView.setUpView(labelDict, pageName);
                labelsView.addView(textView);
            }
        }
    }



    /**
     * Builds the vertical title list under the top bar, 406 by 690 design units starting at y =
     * 43. Each page's plist is read at startup to collect its Title dictionary for the row
     * adapter.
     */
    public void initVerticalBookIndexView(){
        verticalBookIndexView = (ListView)findViewById(R.id.verticalBookIndexView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(406 * SettingsManager.screenRatio), (int)(690 * SettingsManager.screenRatio));
        layoutParams.topMargin = (int)(43 * SettingsManager.screenRatio);
        verticalBookIndexView.setLayoutParams(layoutParams);
        verticalBookIndexView.setPadding(0, (int)(10 * SettingsManager.screenRatio), (int)(10 * SettingsManager.screenRatio), (int)(10 * SettingsManager.screenRatio));

        ArrayList<NSDictionary> pageList = new ArrayList<NSDictionary>();
        // Rows are added in pageList order, so a row's position equals its page index, which is
        // what onItemClick relies on.
        for(int i = 0; i < SettingsManager.pageList.count(); i++) {
                String pageName = SettingsManager.pageList.objectAtIndex(i).toString();
                NSDictionary pageLayout = null;
                try (InputStream file = getAssets().open(SettingsManager.bookSKU + "/" + pageName + "/" + pageName + ".plist")) {
                    NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(file);
                    pageLayout = (NSDictionary) rootDict.objectForKey("page_layout");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NSDictionary titleDict = (NSDictionary) pageLayout.objectForKey("Title");

                pageList.add(titleDict);
            }
        WDListRowAdapter listRowAdapter = new WDListRowAdapter(this, pageList);
        verticalBookIndexView.setAdapter(listRowAdapter);
        // A tapped row is handled by onItemClick, which moves the pager to that row's position.
        verticalBookIndexView.setOnItemClickListener(this);
        verticalBookIndexView.setVisibility(View.GONE);
    }

    /**
     * The open or closed state is read from verticalBookIndexBtn, the icon, whatever view is
     * passed in as btn.
     */
    public void toggleVerticalIndex(ImageButton btn){
        if(verticalBookIndexBtn.isSelected()){
            verticalBookIndexBtn.setSelected(false);
            verticalBookIndexView.setVisibility(View.GONE);
        } else {
            // Opening the list first closes the strip through its animated path, which also moves
            // the pager to the slider's page.
            if(isHorizontalBookIndexShown){
                toggleHorizontalBookIndex();
            }

            verticalBookIndexBtn.setSelected(true);
            verticalBookIndexView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the bottom slider bar and the preview box above it. Both start hidden:
     * toggleTopNavigation shows the bar, and onStartTrackingTouch shows the preview.
     */
    public void initSlider(){
        sliderThumbnailView = (RelativeLayout)findViewById(R.id.sliderThumbnailView);
        // The 517-unit preview starts at x = 253, close to the horizontal centre, and its top is
        // 191 units above the bottom of the screen, just above the 45-unit bar.
        RelativeLayout.LayoutParams sliderThumbViewLP = new RelativeLayout.LayoutParams((int)(517 * SettingsManager.screenRatio), (int)(146 * SettingsManager.screenRatio));
        sliderThumbViewLP.leftMargin = (int)(253 * SettingsManager.screenRatio);
        sliderThumbViewLP.topMargin = this.getResources().getDisplayMetrics().heightPixels - (int)(191 * SettingsManager.screenRatio);
        sliderThumbnailView.setLayoutParams(sliderThumbViewLP);
        sliderThumbnailView.setBackgroundDrawable(
                new BitmapDrawable(getResources(),
                        BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_bottom_bar1_bg )));

        WDImageView sliderThumbnailPageTag = new WDImageView(this);
        sliderThumbnailPageTag.init(6, 77, 85, 31);
        sliderThumbnailPageTag.setImageBitmap(BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_bottom_bar1_numberbg));
        sliderThumbnailView.addView(sliderThumbnailPageTag);


        WDTextView sliderThumbnailPageText = new WDTextView(this);
        // Shows 0 only until the first setUpSliderView call, which writes the 1-based page number.
        sliderThumbnailPageText.setText(String.valueOf(0));
        sliderThumbnailPageText.setTextSize(18.0f);
        Typeface font = TypefacesCacheHelper.get(this, "fonts/" + SettingsManager.DEFAULT_EN_FONT + ".otf");
        sliderThumbnailPageText.setTypeface(font);
        sliderThumbnailPageText.setTextColor(Color.WHITE);
        sliderThumbnailPageText.setGravity(Gravity.CENTER);
        sliderThumbnailPageText.init(6, 77, 85, 31);
        // The page number, thumbnail image and title text views are tagged so that setUpSliderView
        // can find and update them.
        sliderThumbnailPageText.setTag("slider_page_text");
        sliderThumbnailView.addView(sliderThumbnailPageText);


        WDImageView sliderThumbnailImage = new WDImageView(this);
        sliderThumbnailImage.init(130, 20, 120, 90);
        sliderThumbnailImage.setImageBitmap(BitmapHelper.readBitmapFromAssestsPath(this, SettingsManager.bookSKU+"/thumbnails/book_a_cover_thumbnail.png"));
        sliderThumbnailImage.setTag("slider_thumb_image");
        sliderThumbnailView.addView(sliderThumbnailImage);

        WDTextView sliderThumbnailText = new WDTextView(this);
        sliderThumbnailText.setText("test");
        sliderThumbnailText.setGravity(Gravity.LEFT);
        sliderThumbnailText.setTypeface(font);
        sliderThumbnailText.setLineSpacing(1.0f, 1.0f);
        sliderThumbnailText.init(260, 20, 230, 90);
        sliderThumbnailText.setTag("slider_text");
        sliderThumbnailView.addView(sliderThumbnailText);
        sliderThumbnailView.setVisibility(View.GONE);

        mSliderBar = (RelativeLayout)findViewById(R.id.sliderContainer);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(45 * SettingsManager.screenRatio));
        // Pinned to the bottom of its parent with a height of 45 units.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mSliderBar.setLayoutParams(layoutParams);
        mSliderBar.setBackgroundResource(R.drawable.navigation_bottom_scrollbar_bg);

        ImageView sliderBg = (ImageView) mSliderBar.findViewById(R.id.sliderBg);
        RelativeLayout.LayoutParams sliderBgLayoutParams = new RelativeLayout.LayoutParams((int)(941 * SettingsManager.screenRatio), (int)(25 * SettingsManager.screenRatio));
        sliderBgLayoutParams.setMargins((int)(40 * SettingsManager.screenRatio), (int)(15 * SettingsManager.screenRatio), 0, 0);
        sliderBg.setImageResource(R.drawable.navigation_bottom_scrollbar_bar);
        sliderBg.setLayoutParams(sliderBgLayoutParams);

        mSlider = (SeekBar) findViewById(R.id.slider);
        mSlider.setOnSeekBarChangeListener(this);
        RelativeLayout.LayoutParams sliderLayoutParams = (RelativeLayout.LayoutParams)mSlider.getLayoutParams();
        sliderLayoutParams.width = (int)(939 * SettingsManager.screenRatio);
        sliderLayoutParams.height = (int)(23 * SettingsManager.screenRatio);
        sliderLayoutParams.setMargins((int)(40 * SettingsManager.screenRatio), (int)(16 * SettingsManager.screenRatio), 0, 0);

        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.navigation_bottom_scrollbar_button)).getBitmap();
        // The thumb drawable is the button bitmap scaled to 75 x 23 units in pixels.
        Drawable thumb = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, (int)(75 * SettingsManager.screenRatio), (int)(23 * SettingsManager.screenRatio), true));

        // 38 units of horizontal padding on each side, about half of the 75-unit thumb.
        mSlider.setPadding((int)(38 * SettingsManager.screenRatio), 0,(int)(38 * SettingsManager.screenRatio), 0);
        mSlider.setThumb(thumb);
        // No progress fill is drawn; only the thumb moves over the separate sliderBg track image.
        mSlider.setProgressDrawable(null);
        // With max = totalPage - 1, progress runs from 0 to totalPage - 1 and equals the page
        // index; 12 pages give 0 to 11.
        mSlider.setMax(SettingsManager.totalPage - 1);

        ImageView prevBtnImage = (ImageView)mSliderBar.findViewById(R.id.prevBtnImage);
        RelativeLayout.LayoutParams btnImageLP = new RelativeLayout.LayoutParams((int) (11 * SettingsManager.screenRatio), (int) (16 * SettingsManager.screenRatio));
        btnImageLP.leftMargin = (int)(20 * SettingsManager.screenRatio);
        btnImageLP.topMargin = (int)(18 * SettingsManager.screenRatio);
        prevBtnImage.setLayoutParams(btnImageLP);
        prevBtnImage.setImageDrawable(
                new BitmapDrawable(getResources(),
                        BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_bottom_scrollbar_arrow_prev )));

        ImageButton prevBtn = (ImageButton) mSliderBar.findViewById(R.id.prevBtn);
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
                (int)(40 * SettingsManager.screenRatio), (int)(40 * SettingsManager.screenRatio));
        btnLayoutParams.leftMargin = (int)(0 * SettingsManager.screenRatio);
        btnLayoutParams.topMargin = (int)(5 * SettingsManager.screenRatio);
        prevBtn.setLayoutParams(btnLayoutParams);
        // Tag 3003 marks "previous" for sliderButtonClicked; the strip's left arrow uses the same
        // tag.
        prevBtn.setTag(3003);
        prevBtn.setBackgroundColor(Color.TRANSPARENT);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sliderButtonClicked((ImageButton)view);
            }
        });

        ImageView nextBtnImage = (ImageView)mSliderBar.findViewById(R.id.nextBtnImage);
        RelativeLayout.LayoutParams nextBtnImageLP = new RelativeLayout.LayoutParams((int) (11 * SettingsManager.screenRatio),(int)(16 * SettingsManager.screenRatio));
        nextBtnImageLP.leftMargin = (int)(990  * SettingsManager.screenRatio);
        nextBtnImageLP.topMargin = (int)(18 * SettingsManager.screenRatio);
        nextBtnImage.setLayoutParams(nextBtnImageLP);
        nextBtnImage.setImageDrawable(new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_bottom_scrollbar_arrow_next )));

        ImageButton nextBtn = (ImageButton) mSliderBar.findViewById(R.id.nextBtn);
        RelativeLayout.LayoutParams nextBtnLayoutParams = new RelativeLayout.LayoutParams(
                (int)(45 * SettingsManager.screenRatio), (int)(40 * SettingsManager.screenRatio));
        nextBtnLayoutParams.leftMargin = (int)(980 * SettingsManager.screenRatio);
        nextBtnLayoutParams.topMargin = (int)(5 * SettingsManager.screenRatio);
        nextBtn.setLayoutParams(nextBtnLayoutParams);
        // Tag 3004 marks "next", shared with the strip's right arrow.
        nextBtn.setTag(3004);
        nextBtn.setBackgroundColor(Color.TRANSPARENT);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sliderButtonClicked((ImageButton)view);
            }
        });
        mSliderBar.setVisibility(View.GONE);
    }

    /**
     * Steps the slider one page back or forward. SeekBar clamps setProgress to the range 0 to max,
     * so "previous" on page 0 stays on 0. The new page then drives either the strip or the pager.
     */
    public void sliderButtonClicked(ImageView btn){
        int buttonTag = Integer.parseInt(btn.getTag().toString());
        switch(buttonTag){
            case 3003:{
                mSlider.setProgress(mSlider.getProgress() - 1);
                break;
            }
            case 3004:{
                mSlider.setProgress(mSlider.getProgress() + 1);
                break;
            }
        }
        if(isHorizontalBookIndexShown) {
            WDHorizontalScrollView scrollView = (WDHorizontalScrollView)horizontalBookIndexView.findViewWithTag("horizontal_book_index_scrollview");
            // While the strip is shown, only the scroll position is changed; the labels follow
            // through onHorizontalScrollChanged as the scroll crosses slot boundaries.
            scrollView.smoothScrollTo((int)(mSlider.getProgress() * 208 * SettingsManager.screenRatio), 0);
        }else {
            changeToPage(mSlider.getProgress());
        }
    }

    @Override
    public void updateSliderPosition(int pageNo) {
        mSlider.setProgress(pageNo);
    }

    /**
     * Fills the preview box for a page: a 1-based page number, the page's menu thumbnail and its
     * styled title. The title is loaded the same way as in setUpHorizontalBookIndexLabels.
     */
    private void setUpSliderView(int page){
        WDTextView pageText = (WDTextView)sliderThumbnailView.findViewWithTag("slider_page_text");
        // The number shown is 1-based; slider progress 0 shows "1".
        pageText.setText(String.valueOf(page + 1));


        String pageName = SettingsManager.pageList.objectAtIndex(page).toString();
        NSDictionary pageLayout = null;
        try (InputStream file = getAssets().open(SettingsManager.bookSKU+"/"+pageName+"/"+pageName+".plist")) {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(file);
            pageLayout = (NSDictionary) rootDict.objectForKey("page_layout");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NSDictionary titleDict = (NSDictionary)pageLayout.objectForKey("Title");
        String image_name = StaticHelper.castNSStringToString(titleDict.objectForKey("leftmenu_image_name"));
        // The thumbnail name comes from the page's "leftmenu_image_name"; the path is
        // "<bookSKU>/thumbnails/<name>_<language>.png".
        String resPath = SettingsManager.bookSKU +"/thumbnails/"+image_name+"_"+SettingsManager.language+".png";
        WDImageView imageView = (WDImageView)sliderThumbnailView.findViewWithTag("slider_thumb_image");
        imageView.setImageBitmap(BitmapHelper.readBitmapFromAssestsPath(this, resPath));


        NSDictionary contentDict = (NSDictionary)titleDict.get("Contents");

        String content_file = ((NSString) contentDict.objectForKey("content_file_chi")).toString();
        int line_spacing = StaticHelper.castNSStringToInt(contentDict.get("line_spacing"));

        XMLParser parser = new XMLParser(this);
        String xmlFileName = content_file.substring( 0, content_file.length() - 4 );
        String xmlFilePath=SettingsManager.bookSKU+"/"+pageName+"/contents/"+SettingsManager.language+"/"+xmlFileName+"_"+SettingsManager.language+".xml";
        XMLHandler xmlData = parser.parse(xmlFilePath);

        // If the XML cannot be parsed, the preview keeps the previous page's title text.
        if(xmlData != null)
        {
            String font_name = xmlData.getFontName();
            SpannableString text = xmlData.getStyledText(1, 1, 0, false);

            WDTextView textView = (WDTextView)sliderThumbnailView.findViewWithTag("slider_text");
            textView.setText(text);
            textView.setGravity(Gravity.LEFT);
            textView.setTypeface(TypefacesCacheHelper.get(this, "fonts/" + font_name + ".otf"));
            textView.setLineSpacing(line_spacing, 1.0f);
        }
    }

    /**
     * Builds the top bar from the top_navigation layout. Each control is a pair: a larger
     * transparent ImageButton that takes the touch, and a 21 x 21 icon whose StateListDrawable
     * swaps images on the selected state. The bar is then installed as the action bar's custom
     * view.
     */
    public void initTopNavigation() {

        RelativeLayout topNavigation = (RelativeLayout) getLayoutInflater().inflate(R.layout.top_navigation, null);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int)(1024 * SettingsManager.screenRatio),
                (int)(56 * SettingsManager.screenRatio)
        );
        topNavigation.setLayoutParams(layoutParams);

        // The two 1-unit separators at x = 839 and x = 141 frame the title label, which spans from
        // 143 to 840.
        WDImageView separatorImage1 = new WDImageView(this);
        separatorImage1.init(839, 11, 1, 28);
        separatorImage1.setImageBitmap(BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_titlebar_line));
        topNavigation.addView(separatorImage1);

        WDImageView separatorImage2 = new WDImageView(this);
        separatorImage2.init(141, 11, 1, 28);
        separatorImage2.setImageBitmap(BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_titlebar_line));
        topNavigation.addView(separatorImage2);

        WDTextView titleLabel = new WDTextView(this);
        // The bar's title is read from the properties entry "book.actionbar.top.title.<bookSKU>".
        titleLabel.setText(SettingsManager.props.getProperty("book.actionbar.top.title." + SettingsManager.bookSKU));
        titleLabel.setGravity(Gravity.CENTER);
        titleLabel.setTextColor(Color.WHITE);
        Typeface font = TypefacesCacheHelper.get(this, "fonts/" + SettingsManager.DEFAULT_CH_FONT + ".otf");
        titleLabel.setTypeface(font);
        titleLabel.init(143, 17, 697, 18);
        titleLabel.setTextSize(18.0f);
        topNavigation.addView(titleLabel);


        // This is the transparent hit area; the visible home icon is homeBtn below.
        ImageButton homeButton = (ImageButton) topNavigation.findViewById(R.id.homeButton);
        RelativeLayout.LayoutParams homeBtnLP = new RelativeLayout.LayoutParams((int)(40 * SettingsManager.screenRatio),(int)(50 * SettingsManager.screenRatio));
        homeBtnLP.leftMargin = (int)(7 * SettingsManager.screenRatio);
        homeBtnLP.topMargin = (int)(0 * SettingsManager.screenRatio);
        homeButton.setLayoutParams(homeBtnLP);
        homeButton.setBackgroundColor(Color.TRANSPARENT);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToBookShelf();
            }
        });



        ImageButton homeBtn = (ImageButton) topNavigation.findViewById(R.id.homeBtn);
        RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(
                (int)(21 * SettingsManager.screenRatio), (int)(21 * SettingsManager.screenRatio));
        btnLayoutParams.leftMargin = (int)(15 * SettingsManager.screenRatio);
        btnLayoutParams.topMargin = (int)(15 * SettingsManager.screenRatio);
        homeBtn.setLayoutParams(btnLayoutParams);
        homeBtn.setBackgroundDrawable(
                new BitmapDrawable(getResources(),
                        BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_titlebar_home )));



        ImageButton verticalBookIndexButton = (ImageButton) topNavigation.findViewById(R.id.verticalBookIndexButton);
        RelativeLayout.LayoutParams verticalLP = new RelativeLayout.LayoutParams((int)(40 * SettingsManager.screenRatio),(int)(50 * SettingsManager.screenRatio));
        verticalLP.leftMargin = (int)(60 * SettingsManager.screenRatio);
        verticalLP.topMargin = (int)(0 * SettingsManager.screenRatio);
        verticalBookIndexButton.setLayoutParams(verticalLP);
        verticalBookIndexButton.setBackgroundColor(Color.TRANSPARENT);
        verticalBookIndexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleVerticalIndex((ImageButton)view);
            }
        });

        verticalBookIndexBtn = (ImageButton) topNavigation.findViewById(R.id.verticalBookIndexBtn);
        RelativeLayout.LayoutParams vbtnLayoutParams = new RelativeLayout.LayoutParams(
                (int)(21 * SettingsManager.screenRatio), (int)(21 * SettingsManager.screenRatio));
        vbtnLayoutParams.leftMargin = (int)(70  * SettingsManager.screenRatio);
        vbtnLayoutParams.topMargin = (int)(15 * SettingsManager.screenRatio);
        verticalBookIndexBtn.setLayoutParams(vbtnLayoutParams);
        StateListDrawable vbtnStateListDrawable = new StateListDrawable();

        Drawable vbtnNormalDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_side_menubar_navigationbutton_2 ));
        // The first entry covers enabled and not selected, the second selected and enabled.
        // StateListDrawable uses the first entry that matches the view's state.
        vbtnStateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected}, vbtnNormalDrawable);

        Drawable vbtnSelectedDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_side_menubar_navigationbutton_1 ));
        vbtnStateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, vbtnSelectedDrawable);
        verticalBookIndexBtn.setBackgroundDrawable(vbtnStateListDrawable);
        // The vertical list starts closed, so its icon starts deselected.
        verticalBookIndexBtn.setSelected(false);
        verticalBookIndexBtn.setEnabled(true);




        ImageButton normalFontButton = (ImageButton) topNavigation.findViewById(R.id.normalFontButton);
        RelativeLayout.LayoutParams normalBtnLP = new RelativeLayout.LayoutParams((int)(40 * SettingsManager.screenRatio),(int)(50 * SettingsManager.screenRatio));
        normalBtnLP.leftMargin = (int)(865 * SettingsManager.screenRatio);
        normalBtnLP.topMargin = (int)(0 * SettingsManager.screenRatio);
        normalFontButton.setLayoutParams(normalBtnLP);
        normalFontButton.setBackgroundColor(Color.TRANSPARENT);
        // Tag 3002 means normal size and 3001 means large size in changeFontHandle; each hit
        // button and its icon carry the same tag.
        normalFontButton.setTag(3002);
        normalFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontHandle((ImageButton) view);
            }
        });

        normalFontBtn = (ImageButton) topNavigation.findViewById(R.id.normalFontBtn);
        RelativeLayout.LayoutParams normalFontBtnLayoutParams = new RelativeLayout.LayoutParams(
                (int)(21 * SettingsManager.screenRatio), (int)(21 * SettingsManager.screenRatio));
        normalFontBtnLayoutParams.leftMargin = (int)(872 * SettingsManager.screenRatio);
        normalFontBtnLayoutParams.topMargin = (int)(15 * SettingsManager.screenRatio);
        normalFontBtn.setLayoutParams(normalFontBtnLayoutParams);
        StateListDrawable normalFontBtnStateListDrawable = new StateListDrawable();

        Drawable normalFontBtnNormalDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_titlebar_smallfont_2 ));
        normalFontBtnStateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected}, normalFontBtnNormalDrawable);

        Drawable normalFontBtnSelectedDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_titlebar_smallfont_1 ));
        normalFontBtnStateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, normalFontBtnSelectedDrawable);
        normalFontBtn.setBackgroundDrawable(normalFontBtnStateListDrawable);
        // Normal size starts as the selected font size.
        normalFontBtn.setSelected(true);
        normalFontBtn.setEnabled(true);
        normalFontBtn.setTag(3002);
        normalFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontHandle((ImageButton) view);
            }
        });



        ImageButton largeFontButton = (ImageButton) topNavigation.findViewById(R.id.largeFontButton);
        RelativeLayout.LayoutParams largeFontBtnLP = new RelativeLayout.LayoutParams((int)(40 * SettingsManager.screenRatio),(int)(50 * SettingsManager.screenRatio));
        largeFontBtnLP.leftMargin = (int)(905 * SettingsManager.screenRatio);
        largeFontBtnLP.topMargin = (int)(0 * SettingsManager.screenRatio);
        largeFontButton.setLayoutParams(largeFontBtnLP);
        largeFontButton.setBackgroundColor(Color.TRANSPARENT);
        largeFontButton.setTag(3001);
        largeFontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFontHandle((ImageButton) view);
            }
        });

        largeFontBtn = (ImageButton) topNavigation.findViewById(R.id.largeFontBtn);
        RelativeLayout.LayoutParams largeFontBtnLayoutParams = new RelativeLayout.LayoutParams(
                (int)(21 * SettingsManager.screenRatio), (int)(21 * SettingsManager.screenRatio));
        largeFontBtnLayoutParams.leftMargin = (int)(912 * SettingsManager.screenRatio);
        largeFontBtnLayoutParams.topMargin = (int)(15 * SettingsManager.screenRatio);
        largeFontBtn.setLayoutParams(largeFontBtnLayoutParams);
        StateListDrawable largeFontBtnStateListDrawable = new StateListDrawable();

        Drawable largeFontBtnNormalDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_titlebar_bigfont_2 ));
        largeFontBtnStateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected}, largeFontBtnNormalDrawable);

        Drawable largeFontBtnSelectedDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_titlebar_bigfont_1 ));
        largeFontBtnStateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, largeFontBtnSelectedDrawable);
        largeFontBtn.setBackgroundDrawable(largeFontBtnStateListDrawable);
        largeFontBtn.setSelected(false);
        largeFontBtn.setEnabled(true);
        largeFontBtn.setTag(3001);

        ImageButton horizontalBookIndexButton = (ImageButton) topNavigation.findViewById(R.id.horizontalBookIndexButton);
        RelativeLayout.LayoutParams horizontalLP = new RelativeLayout.LayoutParams((int)(40 * SettingsManager.screenRatio),(int)(50 * SettingsManager.screenRatio));
        horizontalLP.leftMargin = (int)(960 * SettingsManager.screenRatio);
        horizontalLP.topMargin = (int)(0 * SettingsManager.screenRatio);
        horizontalBookIndexButton.setLayoutParams(horizontalLP);
        horizontalBookIndexButton.setBackgroundColor(Color.TRANSPARENT);
        horizontalBookIndexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleHorizontalBookIndex();
            }
        });

        // The icon for the strip toggle. Its selected state is the direction flag that
        // toggleHorizontalBookIndex reads.
        horizontalBookIndexBtn = (ImageButton) topNavigation.findViewById(R.id.horizontalBookIndexBtn);
        RelativeLayout.LayoutParams horizontalBtnLayoutParams = new RelativeLayout.LayoutParams(
                (int)(21 * SettingsManager.screenRatio), (int)(21 * SettingsManager.screenRatio));
        horizontalBtnLayoutParams.leftMargin = (int)(966 * SettingsManager.screenRatio);
        horizontalBtnLayoutParams.topMargin = (int)(15 * SettingsManager.screenRatio);
        horizontalBookIndexBtn.setBackgroundDrawable(
                new BitmapDrawable(getResources(),
                        BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_side_menubar_navigationbutton_2 )));
        horizontalBookIndexBtn.setLayoutParams(horizontalBtnLayoutParams);

        StateListDrawable horizontalBookIndexBtnStateListDrawable = new StateListDrawable();
        Drawable horizontalBookIndexBtnNormalDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_menubar_button_2 ));
        horizontalBookIndexBtnStateListDrawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected}, horizontalBookIndexBtnNormalDrawable);

        Drawable horizontalBookIndexBtnSelectedDrawable = new BitmapDrawable(getResources(),
                BitmapHelper.readBitmap(BookViewActivity.this, R.drawable.navigation_top_menubar_button_1 ));
        horizontalBookIndexBtnStateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, horizontalBookIndexBtnSelectedDrawable);
        horizontalBookIndexBtn.setBackgroundDrawable(horizontalBookIndexBtnStateListDrawable);
        horizontalBookIndexBtn.setSelected(false);
        horizontalBookIndexBtn.setEnabled(true);

        // The custom view replaces the default action-bar content, and the home and up affordances
        // are turned off.
        getSupportActionBar().setCustomView(topNavigation);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }





    public void backToBookShelf(){
        // Closes this activity.
        finish();
    }


    /**
     * With forceHide false this works as a toggle: a hidden bar is shown with the slider bar, and
     * a shown bar is hidden. With forceHide true it always hides.
     */
    @Override
    public void toggleTopNavigation(boolean forceHide){
        if ( getSupportActionBar().isShowing() == false && forceHide == false ) {
            getSupportActionBar().show();
            mSliderBar.setVisibility(View.VISIBLE);
        } else {
            getSupportActionBar().hide();
            // Hiding also closes the vertical list and the slider preview, and deselects the list
            // icon.
            verticalBookIndexView.setVisibility(View.GONE);
            verticalBookIndexBtn.setSelected(false);

            mSliderBar.setVisibility(View.GONE);
            sliderThumbnailView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between the two content font sizes, 24 for tag 3002 and 30 for tag 3001. A click on
     * the size that is already selected does nothing. The check reads the icons' states, so a hit
     * button and its icon with the same tag behave the same way.
     */
    public void changeFontHandle(ImageButton btn){
        int buttonTag = Integer.parseInt(btn.getTag().toString());
        if((buttonTag != 3001 || !largeFontBtn.isSelected()) && (buttonTag != 3002 || !normalFontBtn.isSelected())) {
            switch (buttonTag) {
                case 3001: {
                    normalFontBtn.setSelected(false);
                    largeFontBtn.setSelected(true);
                    SettingsManager.contentFontSize = 30.0f;
                    break;
                }
                case 3002: {
                    normalFontBtn.setSelected(true);
                    largeFontBtn.setSelected(false);
                    SettingsManager.contentFontSize = 24.0f;
                    break;
                }
            }
            // The adapter refresh makes the pages pick up the new SettingsManager.contentFontSize.
            mWDPagerFragmentPagerAdapter.refresh();
            btn.setSelected(true);

            // The top navigation is hidden after a size change unless the strip is open.
            if(!isHorizontalBookIndexShown){
                toggleTopNavigation(true);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void changeToPage(int pageNo)
    {
        // The single point where overlays move the pager; the index must lie between 0 and
        // totalPage - 1.
        mViewPager.setCurrentItem(pageNo);
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Because rows follow pageList order, the row position is also the page index. The list
        // stays open after the jump.
        changeToPage(i);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // While the strip is hidden, the preview is refreshed on every progress change, whether
        // from dragging or from setProgress; while the strip is shown, nothing happens here.
        if(!isHorizontalBookIndexShown) {
            setUpSliderView(i);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview is filled and shown only when the strip is hidden; while the strip is shown,
        // dragging only moves the thumb until it is released.
        if(!isHorizontalBookIndexShown) {
            setUpSliderView(seekBar.getProgress());
            sliderThumbnailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(!isHorizontalBookIndexShown) {
            // On release, all navigation is hidden, including the preview, and the pager moves to
            // the chosen page.
            toggleTopNavigation(true);
            changeToPage(seekBar.getProgress());
        } else {
            WDHorizontalScrollView scrollView = (WDHorizontalScrollView)horizontalBookIndexView.findViewWithTag("horizontal_book_index_scrollview");
            // While the strip is shown, release scrolls it so that the chosen page is centred and
            // rewrites the labels straight away, without waiting for the scroll callbacks.
            scrollView.smoothScrollTo((int)(seekBar.getProgress() * 208 * SettingsManager.screenRatio), 0);

            setUpHorizontalBookIndexLabels(seekBar.getProgress());
        }

        // Marks the strip scroll callbacks until it reaches that page as caused by the slider; see
        // onHorizontalScrollChanged.
        isScrollBySlider = true;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }



    @Override
    public void promptShareIntent(Uri pImageUri) {
        Log.i(SettingsManager.logTag, "Create share intent.");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, pImageUri);
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent,
                    SettingsManager.props.getProperty("share")));
    }
}
