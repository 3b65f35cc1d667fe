/*
 * Builds one book page as a fragment from a property-list layout read from the app's assets.
 * onCreateView loads the page's plist, preferring a language-suffixed name and falling back to the
 * plain name. It then places content text blocks and interactive views in row and column order,
 * stacking rows through the shared accumulateSizeY offset, and adds header, footer and background
 * layers in that order. The background comes last because it measures the content view to size
 * itself. Created views are kept in lists so that pageViewDidAppear, pageViewDidDisappear and
 * onScrollChanged can reset, restart, stop, hide or show them. onDestroy walks the content tree,
 * hands bitmaps to BitmapHelper's cache and detaches every child.
 */
package com.galvara.writedance_core.BookView.WDPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.google.analytics.tracking.android.MapBuilder;
import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.BookViewActivityDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDPageViewDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDScrollViewListener;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDClickToRotateButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDFooterElement;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView.WDScrollView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.BookView.InteractiveView.WDAnimationView;
import com.galvara.writedance_core.BookView.InteractiveView.WDButtonShowTextImageView;
import com.galvara.writedance_core.BookView.InteractiveView.WDQuestionNaireView;
import com.galvara.writedance_core.BookView.InteractiveView.WDScrollableImageView;
import com.galvara.writedance_core.BookView.InteractiveView.WDVideoView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLHandler;
import com.galvara.writedance_core.Helper.XMLMarkupParser.XMLParser;
import com.galvara.writedance_core.Singleton.GaManager;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Fragment that builds a single book page from its plist layout.
 */

public class WDPageView extends Fragment implements WDScrollViewListener ,WDPageViewDelegate{

    /**
     * The fragment argument holding the page number for the fragment.
     */

    public static final String ARG_PAGE_NUMBER = "page_number";

    /**
     * Running vertical offset at which the next block whose origin_y is 0 is placed. It changes
     * only when a block in the page's last column is placed: it then takes the tallest bottom edge
     * seen so far, plus mRowPadding unless that row is the page's last.
     */
    private int accumulateSizeY;

    /**
     * Raw HeaderElements dictionary from the Landscape layout; setUpHeaderElements reads Images,
     * labelLists and Contents from it.
     */
    private NSDictionary mHeaderElementsDict;
    /**
     * Raw FooterElements dictionary; only its "bottonLists" array is used.
     */
    private NSDictionary mFooterElementsDict;
    /**
     * Content block entries, expected in row-then-column order so the merge in
     * createContentBlocksAndInterActiveViews places them correctly.
     */
    private NSArray mContentBlocksArray;
    /**
     * Interactive view entries, in the same row-then-column order as the content blocks; each
     * entry's "type" code picks the builder.
     */
    private NSArray mInteractiveViewsArray;
    /**
     * Entries from BGImage/Images; each is either a tiled bitmap ("primary") or a plain colour
     * rectangle.
     */
    private NSArray mBgImagesArray;

    /**
     * The "Landscape" dictionary of the page layout. It is the only orientation read, and its
     * row_padding, row and column keys are read without null checks.
     */
    private NSDictionary mPageOriDict;
    /**
     * Index into SettingsManager.pageList taken from the ARG_PAGE_NUMBER argument; analytics
     * reports it 1-based.
     */
    private int mPageNo;
    /**
     * Vertical gap added after each completed row except the last one.
     */
    private int mRowPadding;
    /**
     * Page folder name under the book's asset directory; every plist, content XML and image for
     * this page is resolved relative to it.
     */
    private String mPageName;
    private WDScrollView mRootScrollView;

    /**
     * Holds the page's total row and column counts, not a position. Each placed block is compared
     * with it to detect the last column of a row and the last row of the page.
     */
    private ViewCoord pageBlocksViewCoord;

    /**
     * Text views for content blocks, in the order they were placed.
     */
    ArrayList<WDTextView> _contentBlockList = new ArrayList<WDTextView>();
    /**
     * Interactive views of every type except rotatable images, which are never created;
     * pageViewDidAppear and pageViewDidDisappear walk this list.
     */
    ArrayList<View> _interActiveViewList = new ArrayList<View>();
    /**
     * Header views: header images, label text views and header content text views all end up here.
     */
    ArrayList<View> _headerImageList = new ArrayList<View>();
    ArrayList<View> _headerLabelList = new ArrayList<View>();
    /**
     * Footer elements, hidden on every scroll event and shown again when the page reappears.
     */
    ArrayList<WDFooterElement> _footerImageList = new ArrayList<WDFooterElement>();
    /**
     * Both the tiled primary background images and the colour rectangles of the secondary layer.
     */
    ArrayList<View> _backgroundImageList = new ArrayList<View>();

    /**
     * Receives navigation requests from this page. It is assigned by whoever uses the context
     * constructor, or taken from the attaching activity in onAttach.
     */
    public BookViewActivityDelegate bookViewActivityDelegate;
    private Context mContext;
    /**
     * Parses content XML into styled text; it is created together with mContext so both are set
     * before onCreateView runs.
     */
    private XMLParser parser;
    /**
     * 1-based column of multi-column text shown by the next content block. Each multi-column block
     * advances it, each single-column block resets it to 1, and every layout pass starts it at 1.
     */
    private int currentContentColumn = 1;
    private int currentEndViewId = 0;

    /**
     * Stores the context and builds the XML parser at construction time, so onAttach later leaves
     * both untouched.
     */
    public WDPageView(Context context) {
        mContext = context;
        parser = new XMLParser(mContext);
    }

    /** Used when the system recreates the page; onAttach then supplies the context. */
    public WDPageView() {
    }

    /**
     * Fills the context, parser and delegate only when the no-argument constructor was used. The
     * cast requires the attaching activity to implement BookViewActivityDelegate, or a
     * ClassCastException is thrown.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mContext == null) {
            mContext = context;
            parser = new XMLParser(mContext);
            bookViewActivityDelegate = (BookViewActivityDelegate) context;
        }
    }

    /**
     * Forwards a page change to the activity; WDButtonShowTextImageView reaches it through the
     * wdPageViewDelegate set while building the page.
     */
    @Override
    public void changeToPage(int pageNo){
        this.bookViewActivityDelegate.changeToPage(pageNo);
    }

    /**
     * Opens bookSKU/pageName/plistName.plist from assets. On failure, when tryNoLocale is true, it
     * retries once with "_" + language removed from the name, passing false so at most two
     * attempts are made. For example, page "p3" with language "en" tries p3_en.plist, then
     * p3.plist. It returns null if both attempts fail.
     */
    private InputStream getPlist(String plistName, boolean tryNoLocale){
        InputStream inputStream = null;
        try {
            // The path is built from static SettingsManager values, so bookSKU and language must
            // be set before any page view is created.
            inputStream = mContext.getAssets().open(SettingsManager.bookSKU + "/" + mPageName + "/" + plistName + ".plist");
        }
        catch (Exception e){
            e.printStackTrace();
            if (tryNoLocale == true) {
                // String.replace removes every occurrence of the suffix, not only a trailing one.
                inputStream = this.getPlist(plistName.replace("_" + SettingsManager.language, ""), false);
            }
        }
        return inputStream;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must carry ARG_PAGE_NUMBER; the page name is looked up by that index in
        // the global page list.
        mPageNo = getArguments().getInt(ARG_PAGE_NUMBER);
        mPageName = SettingsManager.pageList.objectAtIndex(mPageNo).toString();
        NSDictionary pageLayout = null;

        // try-with-resources closes the asset stream. Any exception, including a missing plist or
        // a root without the expected types, is caught, leaves pageLayout null, and produces an
        // empty scrollable page.
        try (InputStream file = this.getPlist(mPageName + "_" + SettingsManager.language, true)) {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(file);
            pageLayout = (NSDictionary) rootDict.objectForKey("page_layout");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports a screen view with the 1-based page number; pageViewDidAppear sends the same hit
        // again whenever the page is shown.
        GaManager.getGaTracker().send(MapBuilder.createAppView()
                .set("&cd", GaManager.getPageString(mPageNo+1))
                .build());
        // Builds page_view > WDScrollView > contentView > bgContentView. bgContentView is the
        // first child of contentView, so it draws beneath every element added later.
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        RelativeLayout rl = (RelativeLayout) rootView.findViewById(R.id.page_view);
        mRootScrollView = new WDScrollView(mContext);
        // The page listens to its own scroll view so footers can be hidden while scrolling.
        mRootScrollView.setScrollViewListener(this);
        rl.addView(mRootScrollView);
        RelativeLayout contentView = new RelativeLayout(mContext);
        RelativeLayout bgContentView = new RelativeLayout(mContext);
        // The tag lets onDestroy find this content view again through
        // mRootScrollView.findViewWithTag.
        contentView.setTag(999999);
        mRootScrollView.addView(contentView);
        contentView.addView(bgContentView);

        // The whole layout, including the tap listener, is skipped when the plist could not be
        // read.
        if (pageLayout != null) {
            mPageOriDict = (NSDictionary) pageLayout.objectForKey("Landscape");
            NSDictionary bgImageDict = (NSDictionary) pageLayout.objectForKey("BGImage");

            if (bgImageDict != null)
                mBgImagesArray = (NSArray) bgImageDict.objectForKey("Images");

            // row_padding, row and column are read unconditionally, so the Landscape dictionary
            // must contain all three numbers.
            mRowPadding = ((NSNumber) mPageOriDict.objectForKey("row_padding")).intValue();

            int totalRow = ((NSNumber) mPageOriDict.objectForKey("row")).intValue();
            int totalColumn = ((NSNumber) mPageOriDict.objectForKey("column")).intValue();
            // Stores totals (for example 3 rows, 2 columns) that the layout loop compares against
            // to finish rows.
            this.pageBlocksViewCoord = new ViewCoord(totalRow, totalColumn);

            mContentBlocksArray = (NSArray) mPageOriDict.objectForKey("ContentBlocks");
            mInteractiveViewsArray = (NSArray) mPageOriDict.objectForKey("InteractiveViews");

            mHeaderElementsDict = (NSDictionary) mPageOriDict.objectForKey("HeaderElements");
            mFooterElementsDict = (NSDictionary) mPageOriDict.objectForKey("FooterElements");

            // Content blocks and interactive views are placed first; they are the only elements
            // that use and update accumulateSizeY.
            if (mContentBlocksArray != null || mInteractiveViewsArray != null)
                this.createContentBlocksAndInterActiveViews(contentView);

            if (mHeaderElementsDict != null)
                this.setUpHeaderElements(contentView);

            if (mFooterElementsDict != null) {
                this.setUpFooterElements(contentView);
            }

            // Backgrounds go last because they measure contentView, which must already hold every
            // other child to report the full page height.
            if (mBgImagesArray != null)
                this.setUpBackGroundElements(bgContentView, contentView);


            // A tap on the page area not consumed by a child view hides the top navigation through
            // the activity delegate.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bookViewActivityDelegate.toggleTopNavigation(false);
                }
            });
        }

        return rootView;
    }

    /**
     * Merges the content block list and the interactive view list like the merge step of a merge
     * sort, both assumed sorted by row then column. Each step places the head with the lower row;
     * on equal rows, the lower column goes first. Example on a 2-row, 2-column page with row
     * padding 20: row 1 col 1 text ends at 300, row 1 col 2 image ends at 250. The running max is
     * 300, column 2 is the last column, so accumulateSizeY becomes 320 and row 2 blocks with
     * origin_y 0 start at 320 plus their top inset.
     */
    private void createContentBlocksAndInterActiveViews(RelativeLayout contentView){
        //either contentblockArray or interativeviewArray not null
        //assumption: 1. columns always start from 1; 2. rows always start from 1.

        int currBlockViewLowerPoseY;
        // Running maximum of bottom edges over every block placed so far on the page, never
        // reduced. A shorter block in a later column cannot pull the next row upward.
        int accumulateSizeYColumnLength = 0;

        int contentBlockArrayCount = 0;
        int interActiveViewArrayCount = 0;
        if (this.mContentBlocksArray != null) {
            contentBlockArrayCount = this.mContentBlocksArray.count();
        }
        if (this.mInteractiveViewsArray != null) {
            interActiveViewArrayCount = this.mInteractiveViewsArray.count();
        }

        int contentBlockViewIndex = 0;
        int interActiveViewIndex = 0;
        int currBlockRow, currBlockColumn;
        int currInterActiveViewRow, currInterActiveViewColumn;
        ViewCoord currContentBlockCoord;
        ViewCoord currInterActiveViewCoord;
        NSDictionary contentBlockRawData;
        NSDictionary interActiveViewRawData;

        //to use this method, strictly make sure the current view is one below the previous view.
        //in other words, only right, left column are considered.
        currentContentColumn = 1;

        // Each iteration places exactly one element from one of the two lists, so the loop runs
        // once per entry in total.
        for (int i = 0; i < contentBlockArrayCount + interActiveViewArrayCount; i++){

            // Both lists still have a head, so their coordinates decide which is placed now.
            if (contentBlockViewIndex < contentBlockArrayCount && interActiveViewIndex < interActiveViewArrayCount) {
                contentBlockRawData = (NSDictionary) this.mContentBlocksArray.objectAtIndex(contentBlockViewIndex);
                interActiveViewRawData = (NSDictionary) this.mInteractiveViewsArray.objectAtIndex(interActiveViewIndex);
                //both lists still have entries: compare their coordinates first,
                //and then output them in that order.

                currBlockRow = StaticHelper.castNSStringToInt(contentBlockRawData.get("row"));
                currBlockColumn = StaticHelper.castNSStringToInt(contentBlockRawData.get("column"));

                currInterActiveViewRow = StaticHelper.castNSStringToInt(interActiveViewRawData.get("row"));
                currInterActiveViewColumn = StaticHelper.castNSStringToInt(interActiveViewRawData.get("column"));

                currContentBlockCoord = new ViewCoord(currBlockRow, currBlockColumn);
                currInterActiveViewCoord = new ViewCoord(currInterActiveViewRow, currInterActiveViewColumn);

                // Same row: the strictly smaller column goes first. When the columns are equal,
                // the interactive view goes first, because the else branch takes that case.
                if (currContentBlockCoord.coord_row == currInterActiveViewCoord.coord_row){
                    if (currContentBlockCoord.coord_column < currInterActiveViewCoord.coord_column){
                        currBlockViewLowerPoseY = this.setUpContentBlocks(contentView, contentBlockRawData, contentBlockViewIndex);
                        if (accumulateSizeYColumnLength < currBlockViewLowerPoseY){
                            accumulateSizeYColumnLength = currBlockViewLowerPoseY;
                        }

                        //row padding is only added once the last column of a row is reached
                        if (currContentBlockCoord.coord_column == this.pageBlocksViewCoord.coord_column){
                            // Blocks in earlier columns of a row leave accumulateSizeY unchanged,
                            // so every column of a row starts from the same offset.
                            accumulateSizeY = accumulateSizeYColumnLength;
                            if (currContentBlockCoord.coord_row < this.pageBlocksViewCoord.coord_row){
                                accumulateSizeY += mRowPadding;
                            }
                        }
                        contentBlockViewIndex++;
                    }
                    else{
                        // setUpInteractiveViewsByType may return 0 (rotatable image, failed view),
                        // which never raises the running maximum.
                        currBlockViewLowerPoseY = this.setUpInteractiveViewsByType(contentView, interActiveViewRawData, interActiveViewIndex);
                        if (accumulateSizeYColumnLength < currBlockViewLowerPoseY){
                            accumulateSizeYColumnLength = currBlockViewLowerPoseY;
                        }
                        if (currInterActiveViewCoord.coord_column == this.pageBlocksViewCoord.coord_column){
                            accumulateSizeY = accumulateSizeYColumnLength;
                            if (currInterActiveViewCoord.coord_row < this.pageBlocksViewCoord.coord_row){
                                accumulateSizeY += mRowPadding;
                            }
                        }
                        interActiveViewIndex++;
                    }
                }
                else if (currContentBlockCoord.coord_row < currInterActiveViewCoord.coord_row){
                    currBlockViewLowerPoseY = this.setUpContentBlocks(contentView, contentBlockRawData, contentBlockViewIndex);
                    if (accumulateSizeYColumnLength < currBlockViewLowerPoseY){
                        accumulateSizeYColumnLength = currBlockViewLowerPoseY;
                    }

                    if (currContentBlockCoord.coord_column == this.pageBlocksViewCoord.coord_column){
                        accumulateSizeY = accumulateSizeYColumnLength;
                        if (currContentBlockCoord.coord_row < this.pageBlocksViewCoord.coord_row){
                            accumulateSizeY += mRowPadding;
                        }
                    }
                    contentBlockViewIndex++;
                }
                else if (currInterActiveViewCoord.coord_row < currContentBlockCoord.coord_row){
                    currBlockViewLowerPoseY = this.setUpInteractiveViewsByType(contentView, interActiveViewRawData, interActiveViewIndex);
                    if (accumulateSizeYColumnLength < currBlockViewLowerPoseY){
                        accumulateSizeYColumnLength = currBlockViewLowerPoseY;
                    }
                    if (currInterActiveViewCoord.coord_column == this.pageBlocksViewCoord.coord_column){
                        accumulateSizeY = accumulateSizeYColumnLength;
                        if (currInterActiveViewCoord.coord_row < this.pageBlocksViewCoord.coord_row){
                            accumulateSizeY += mRowPadding;
                        }
                    }
                    interActiveViewIndex++;
                }
            }
            else if (contentBlockViewIndex < contentBlockArrayCount) {
                contentBlockRawData = (NSDictionary) this.mContentBlocksArray.objectAtIndex(contentBlockViewIndex);
                currBlockRow = StaticHelper.castNSStringToInt(contentBlockRawData.get("row"));
                currBlockColumn = StaticHelper.castNSStringToInt(contentBlockRawData.get("column"));
                currContentBlockCoord = new ViewCoord(currBlockRow, currBlockColumn);
                currBlockViewLowerPoseY = this.setUpContentBlocks(contentView, contentBlockRawData, contentBlockViewIndex);
                if (accumulateSizeYColumnLength < currBlockViewLowerPoseY){
                    accumulateSizeYColumnLength = currBlockViewLowerPoseY;
                }

                if (currContentBlockCoord.coord_column == this.pageBlocksViewCoord.coord_column){
                    accumulateSizeY = accumulateSizeYColumnLength;
                    if (currContentBlockCoord.coord_row < this.pageBlocksViewCoord.coord_row){
                        accumulateSizeY += mRowPadding;
                    }
                }
                contentBlockViewIndex++;
            }
            else if (interActiveViewIndex < interActiveViewArrayCount){
                interActiveViewRawData = (NSDictionary) this.mInteractiveViewsArray.objectAtIndex(interActiveViewIndex);
                currInterActiveViewRow = StaticHelper.castNSStringToInt(interActiveViewRawData.get("row"));
                currInterActiveViewColumn = StaticHelper.castNSStringToInt(interActiveViewRawData.get("column"));
                currInterActiveViewCoord = new ViewCoord(currInterActiveViewRow, currInterActiveViewColumn);

                currBlockViewLowerPoseY = this.setUpInteractiveViewsByType(contentView, interActiveViewRawData, interActiveViewIndex);
                if (accumulateSizeYColumnLength < currBlockViewLowerPoseY){
                    accumulateSizeYColumnLength = currBlockViewLowerPoseY;
                }

                if (currInterActiveViewCoord.coord_column == this.pageBlocksViewCoord.coord_column){
                    accumulateSizeY = accumulateSizeYColumnLength;
                    if (currInterActiveViewCoord.coord_row < this.pageBlocksViewCoord.coord_row){
                        accumulateSizeY += mRowPadding;
                    }
                }
                interActiveViewIndex++;
            }
        }//end of loop
    }
    /**
     * Any scroll movement, in any direction, hides every footer element; they come back only
     * through pageViewDidAppear.
     */
    @Override
    public void onScrollChanged(WDScrollView scrollView, int l, int t, int oldL, int oldT) {
        for (WDFooterElement item : _footerImageList) item.hide(); //hide footer when user is scrolling the page
    }

    /**
     * Called when the page stops being shown. It returns scrollable image views to their start and
     * stops video playback; other interactive types are left running.
     */
    public void pageViewDidDisappear(){
        for (View view: _interActiveViewList){
            //reset scrollable image view when leaving.
            if (view instanceof WDScrollableImageView)
                ((WDScrollableImageView) view).resetView();

            if (view instanceof WDVideoView)
                ((WDVideoView) view).stopVideo();
        }
    }


    /**
     * Called when the page becomes visible. It scrolls back to the top, re-reports the page view,
     * and restarts the interactive content.
     */
    public void pageViewDidAppear(){
        mRootScrollView.smoothScrollTo(0, 0);
        GaManager.getGaTracker().send(MapBuilder.createAppView()
                .set("&cd", GaManager.getPageString(mPageNo+1))
                .build());


        for (View view: _interActiveViewList){
            // Button-show views are reset, restarted and fade in their default view, in that
            // order.
            if (view instanceof WDButtonShowTextImageView) {
                ((WDButtonShowTextImageView) view).resetView();
                ((WDButtonShowTextImageView) view).restartView();
                ((WDButtonShowTextImageView) view).fadeInDefaultShowedView();
            }
            // Animations are reset before restarting so each appearance plays from the start.
            if (view instanceof WDAnimationView){
                ((WDAnimationView) view).resetAnimation();
                ((WDAnimationView) view).restartAnimation();
            }
            // Click-to-rotate buttons receive one simulated press, passing themselves as the
            // pressed button.
            if (view instanceof WDClickToRotateButton){
                ((WDClickToRotateButton) view).ButtonPressed((WDClickToRotateButton) view);
            }

            //reset scrollable image view when returning.
            if (view instanceof WDScrollableImageView)
                ((WDScrollableImageView) view).resetView();
        }

        // Restores footers that onScrollChanged may have hidden.
        for (WDFooterElement item : _footerImageList) item.show();
    }

    /**
     * Creates a WDTextView for one content block and returns its bottom edge (origin_y + height).
     * The layout loop uses that value to grow the row height. Large-font mode is recognised by
     * contentFontSize being exactly 30f.
     */
    private int setUpContentBlocks(RelativeLayout contentView, NSDictionary rawContentBlockData, final int contentBlockViewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( rawContentBlockData.get("edge_inset_top") );
        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(rawContentBlockData.get("edge_inset_left"));

        // In large-font mode the top inset is replaced only when edge_inset_top_big_font is
        // nonzero; interactive views replace it unconditionally.
        int edgeInsetTopBigFontValue = StaticHelper.castNSStringToInt( rawContentBlockData.get("edge_inset_top_big_font") );
        if (SettingsManager.contentFontSize == 30f
                && edgeInsetTopBigFontValue != 0) edgeInsetTopValue = edgeInsetTopBigFontValue;

        int contentBlock_origin_x = StaticHelper.castNSStringToInt(rawContentBlockData.get("origin_x")) + edgeInsetLeftValue;
        int contentBlock_origin_y = StaticHelper.castNSStringToInt(rawContentBlockData.get("origin_y"));
        // origin_y 0 means "flow after the previous row": with accumulateSizeY 320 and inset 10
        // the block starts at 330. Any nonzero origin_y is an absolute position plus the inset.
        if (contentBlock_origin_y == 0)
            contentBlock_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            contentBlock_origin_y += edgeInsetTopValue;

        int contentBlock_size_width = StaticHelper.castNSStringToInt(rawContentBlockData.get("size_width"));
        int contentBlock_size_height = StaticHelper.castNSStringToInt(rawContentBlockData.get("size_height"));
        // In large-font mode size_height_large replaces size_height without a fallback. A zero
        // there makes the height come from measuring the text below.
        if (SettingsManager.contentFontSize == 30f) //need to consider font size change in caculating the block height
            contentBlock_size_height = StaticHelper.castNSStringToInt(rawContentBlockData.get("size_height_large"));

        int contentTotalColumn = StaticHelper.castNSStringToInt( rawContentBlockData.get("total_columns") );
        // A zero or absent total_columns means single-column text.
        if (contentTotalColumn == 0) contentTotalColumn = 1;

        // Characters per column for multi-column text. The large-font value is used only when
        // positive; the per-column raw text length below can override both.
        int contentBlock_column_text_length = StaticHelper.castNSStringToInt(rawContentBlockData.get("column_text_length"));
        if (SettingsManager.contentFontSize == 30f) //need to consider font size change in caculating the block height
        {
            int contentBlock_column_text_length_large = StaticHelper.castNSStringToInt(rawContentBlockData.get("column_text_length_large"));
            if (contentBlock_column_text_length_large > 0)
                contentBlock_column_text_length = contentBlock_column_text_length_large;
        }

        int lineSpacing = StaticHelper.castNSStringToInt(rawContentBlockData.get("line_spacing"));
        String content_file =  ((NSString)rawContentBlockData.objectForKey("content_file_chi")).toString();
        // Drops the last four characters of the file name; "abc.xml" becomes "abc". The localized
        // file then read is bookSKU/page/contents/lang/abc_lang.xml.
        String xmlFileName = content_file.substring(0, content_file.length() - 4);

        //open the file
        String xmlFilePath = SettingsManager.bookSKU + "/" + mPageName + "/contents/" + SettingsManager.language + "/"+ xmlFileName + "_"+ SettingsManager.language +".xml";
        // The parser receives the block width, line spacing and column count so it can split and
        // style the text.
        XMLHandler xmlData = parser.parse(xmlFilePath, contentBlock_size_width, lineSpacing, contentTotalColumn);
        SpannableString text;
        // An unreadable file yields 0, so the block takes no space, adds no view, and does not
        // advance currentContentColumn.
        if (xmlData == null ) {
            Log.i(SettingsManager.logTag, "xml data read error: "+xmlFilePath);
            return 0; //cannot read the file
        }
        String font_name = xmlData.getFontName();
        // Successive multi-column blocks on a page each show the next column of their text,
        // tracked by currentContentColumn.
        if (contentTotalColumn > 1) {
            //support multiple columns
            String[] rawArr = xmlData.getTextRaw();
            if (rawArr.length > 1) {
                // start is the character offset of this column in the full text. For raw columns
                // ["abcd", "efg"] and currentContentColumn 2, start is 4 and the length is 3.
                int start = this.countStart(rawArr, currentContentColumn-1);
                contentBlock_column_text_length = rawArr[currentContentColumn-1].length();
                text = xmlData.getStyledText(contentTotalColumn, currentContentColumn, contentBlock_column_text_length,true,start);
            } else{
                // With one raw segment, the configured column_text_length decides where the column
                // text is cut.
                text = xmlData.getStyledText(contentTotalColumn, currentContentColumn, contentBlock_column_text_length,true);
            }
            currentContentColumn += 1;
        }
        else {
            text = xmlData.getStyledText();
            // A single-column block ends any multi-column sequence, so the next multi-column block
            // starts again at column 1.
            currentContentColumn = 1;
        }

        //create the view
        WDTextView textView = new WDTextView(mContext);
        textView.setText(text);
        textView.setGravity(Gravity.LEFT);
        // Fonts are loaded as assets/fonts/<name>.otf through a cache, using the font name from
        // the parsed XML.
        textView.setTypeface(TypefacesCacheHelper.get(mContext, "fonts/"+font_name+".otf"));
        textView.setLineSpacing(lineSpacing, 1);
        // With no configured height, the text is measured at exactly width * screenRatio with
        // unbounded height, and the measured height becomes the block's extent.
        if (contentBlock_size_height == 0) {
            textView.measure(View.MeasureSpec.makeMeasureSpec((int) (contentBlock_size_width * SettingsManager.screenRatio), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            contentBlock_size_height = textView.getMeasuredHeight();
        }
        // The view itself always wraps its content vertically; the computed height only affects
        // the value returned for layout.
        textView.init(contentBlock_origin_x, contentBlock_origin_y, contentBlock_size_width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The tag is the block's index within the content block array.
        textView.setTag(contentBlockViewIndex);
        //add the final view
        contentView.addView(textView);
        this._contentBlockList.add(textView);

        // Bottom edge consumed by createContentBlocksAndInterActiveViews to update the running
        // maximum.
        return contentBlock_origin_y + contentBlock_size_height;
    }

    /**
     * Sums the lengths of the strings before toIndex, giving the character offset where that
     * column begins; toIndex 0 gives 0.
     */
    private int countStart(String[] textArray, int toIndex){
        int sum = 0;
        for (int i = 0; i < toIndex; i++){
            sum += textArray[i].length();
        }
        return sum;
    }

    /**
     * Dispatches on the entry's numeric "type" code to the matching builder and returns that
     * builder's bottom edge. Any code outside 1001–1007, including a missing one read as 0, builds
     * a plain image view.
     */
    private int setUpInteractiveViewsByType(RelativeLayout contentView, NSDictionary rawInteractiveViewData, final int interActiveViewIndex){
        int viewLowerPoseY;
        int interViewType = StaticHelper.castNSStringToInt(rawInteractiveViewData.get("type"));
        switch (interViewType){
            case 1001: //button that shows text / image
                viewLowerPoseY = this.setUpButtonShowTextInteractiveViews(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;

            case 1002: //scrollable images
                viewLowerPoseY = this.setUpScrollableImagesInteractiveViews(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;

            case 1003: //animation
                viewLowerPoseY = this.setUpAnimationInteractiveViews(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;

            case 1004: //video player
                viewLowerPoseY = this.setUpVideoPlayerInteractiveViews(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;

            case 1005: //questionnaire
                viewLowerPoseY = this.setUpQuestionNariesInteractiveViews(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;

            case 1006: //rotatable image
                viewLowerPoseY = this.setUpRotatableImageView(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;

            case 1007: //click to rotate button
                viewLowerPoseY = this.setUpClickToRotateButtonInteractiveView(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;
            default:
                viewLowerPoseY = this.setUpImageOnlyInteractiveViews(contentView, rawInteractiveViewData, interActiveViewIndex);
                break;
        }
        return viewLowerPoseY;
    }


    /**
     * Builds a static WDImageView from image_name in the page's asset folder and returns its
     * bottom edge. It uses the same origin rules as content blocks but never the large-font inset.
     */
    private int setUpImageOnlyInteractiveViews(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int viewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( interActiveViewBlockDict.get("edge_inset_top") );
        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_left"));
        int view_origin_x = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_x")) + edgeInsetLeftValue;
        int view_origin_y = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_y"));
        // Same flow rule as content blocks: origin_y 0 places the view at accumulateSizeY plus the
        // top inset.
        if (view_origin_y == 0)
            view_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            view_origin_y += edgeInsetTopValue;

        int view_size_width = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_width"));
        int view_size_height = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_height"));
        String image_name = ((NSString)interActiveViewBlockDict.objectForKey("image_name")).toString();

        WDImageView imageView = new WDImageView(mContext);
        imageView.setImageBitmap(BitmapHelper.readBitmapFromAssests(mContext, mPageName, image_name));
        imageView.init(view_origin_x, view_origin_y, view_size_width, view_size_height);
        imageView.setTag(viewIndex);

        //add the final view
        contentView.addView(imageView);
        // Plain images join the interactive list, although the appear and disappear handlers skip
        // their type.
        this._interActiveViewList.add(imageView);

        return view_origin_y + view_size_height;
    }

    /**
     * Builds a WDButtonShowTextImageView from the entry's "element" dictionary and returns its
     * bottom edge.
     */
    private int setUpButtonShowTextInteractiveViews(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int viewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( interActiveViewBlockDict.get("edge_inset_top") );
        // In large-font mode edge_inset_top_big_font replaces the top inset even when it is zero
        // or absent.
        if (SettingsManager.contentFontSize == 30f) //need to consider font size change in caculating the block height
            edgeInsetTopValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_top_big_font"));

        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_left"));
        int view_origin_x = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_x")) + edgeInsetLeftValue;
        int view_origin_y = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_y"));
        if (view_origin_y == 0)
            view_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            view_origin_y += edgeInsetTopValue;

        int view_size_width = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_width"));
        int view_size_height = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_height"));

        NSDictionary elementDict = (NSDictionary)interActiveViewBlockDict.objectForKey("element");

        WDButtonShowTextImageView buttonShowView = new WDButtonShowTextImageView(mContext);
        buttonShowView.init(view_origin_x, view_origin_y, view_size_width, view_size_height, elementDict, mPageName);
        buttonShowView.setTag(viewIndex);
        // Gives the view a path to changeToPage so its buttons can move the book to another page.
        buttonShowView.wdPageViewDelegate = this;
        contentView.addView(buttonShowView);
        this._interActiveViewList.add(buttonShowView);
        return view_origin_y + view_size_height;
    }

    /**
     * Builds a WDScrollableImageView from the "element" dictionary; the appear and disappear
     * handlers reset it so it reopens at its start.
     */
    private int setUpScrollableImagesInteractiveViews(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int viewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( interActiveViewBlockDict.get("edge_inset_top") );
        // Large-font mode swaps in edge_inset_top_big_font unconditionally, as for button-show
        // views.
        if (SettingsManager.contentFontSize == 30f) //need to consider font size change in caculating the block height
            edgeInsetTopValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_top_big_font"));

        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_left"));
        int view_origin_x = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_x")) + edgeInsetLeftValue;
        int view_origin_y = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_y"));
        if (view_origin_y == 0)
            view_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            view_origin_y += edgeInsetTopValue;

        int view_size_width = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_width"));
        int view_size_height = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_height"));

        NSDictionary elementDict = (NSDictionary)interActiveViewBlockDict.objectForKey("element");
        WDScrollableImageView scrollableImageView = new WDScrollableImageView(mContext);
        scrollableImageView.init(view_origin_x, view_origin_y, view_size_width, view_size_height, elementDict, mPageName);
        scrollableImageView.setTag(viewIndex);

        //add the final view
        contentView.addView(scrollableImageView);
        this._interActiveViewList.add(scrollableImageView);

        return view_origin_y + view_size_height;

    }

    /**
     * Builds a WDAnimationView from the "element" dictionary; pageViewDidAppear resets and
     * restarts it each time the page is shown.
     */
    private int setUpAnimationInteractiveViews(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int viewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( interActiveViewBlockDict.get("edge_inset_top") );
        // Large-font mode swaps in edge_inset_top_big_font unconditionally.
        if (SettingsManager.contentFontSize == 30f) //need to consider font size change in caculating the block height
            edgeInsetTopValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_top_big_font"));

        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_left"));
        int view_origin_x = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_x")) + edgeInsetLeftValue;
        int view_origin_y = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_y"));
        if (view_origin_y == 0)
            view_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            view_origin_y += edgeInsetTopValue;

        int view_size_width = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_width"));
        int view_size_height = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_height"));

        NSDictionary elementDict = (NSDictionary)interActiveViewBlockDict.objectForKey("element");
        WDAnimationView animationView = new WDAnimationView(mContext);
        animationView.init(view_origin_x, view_origin_y, view_size_width, view_size_height, elementDict, mPageName);
        animationView.setTag(viewIndex);

        //add the final view
        contentView.addView(animationView);
        this._interActiveViewList.add(animationView);

        return view_origin_y + view_size_height;
    }

    /**
     * Builds a WDVideoView from the "element" dictionary; no large-font inset applies, and
     * pageViewDidDisappear stops it.
     */
    private int setUpVideoPlayerInteractiveViews(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int viewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( interActiveViewBlockDict.get("edge_inset_top") );

        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_left"));
        int view_origin_x = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_x")) + edgeInsetLeftValue;
        int view_origin_y = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_y"));
        if (view_origin_y == 0)
            view_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            view_origin_y += edgeInsetTopValue;

        int view_size_width = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_width"));
        int view_size_height = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_height"));

        NSDictionary elementDict = (NSDictionary)interActiveViewBlockDict.objectForKey("element");
        WDVideoView video_view = new WDVideoView(mContext);
        video_view.init(view_origin_x, view_origin_y, view_size_width, view_size_height, elementDict, mPageName);
        video_view.setTag(viewIndex);

        //add the final view
        contentView.addView(video_view);
        this._interActiveViewList.add(video_view);

        return view_origin_y + view_size_height;

    }

    /**
     * Builds a WDQuestionNaireView from the "element" dictionary. No large-font inset applies and
     * no lifecycle handling follows.
     */
    private int setUpQuestionNariesInteractiveViews(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int viewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( interActiveViewBlockDict.get("edge_inset_top") );

        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_left"));
        int view_origin_x = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_x")) + edgeInsetLeftValue;
        int view_origin_y = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_y"));
        if (view_origin_y == 0)
            view_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            view_origin_y += edgeInsetTopValue;

        int view_size_width = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_width"));
        int view_size_height = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_height"));

        NSDictionary elementDict = (NSDictionary)interActiveViewBlockDict.objectForKey("element");
        WDQuestionNaireView questionnaire_view = new WDQuestionNaireView(mContext);
        questionnaire_view.init(view_origin_x, view_origin_y, view_size_width, view_size_height, elementDict, mPageName);
        questionnaire_view.setTag(viewIndex);

        //add the final view
        contentView.addView(questionnaire_view);
        this._interActiveViewList.add(questionnaire_view);

        return view_origin_y + view_size_height;
    }

    /**
     * Rotatable image views are not created; they take up no space.
     * */
    private int setUpRotatableImageView(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int interActiveViewIndex){
        return 0;
    }

    /**
     * Builds a WDClickToRotateButton whose rotation steps come from element/rotationValueList and
     * whose image comes from image_name. It returns its bottom edge.
     */
    private int setUpClickToRotateButtonInteractiveView(RelativeLayout contentView, NSDictionary interActiveViewBlockDict, final int interActiveViewIndex){
        int edgeInsetTopValue = StaticHelper.castNSStringToInt( interActiveViewBlockDict.get("edge_inset_top") );

        int edgeInsetLeftValue = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("edge_inset_left"));
        int view_origin_x = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_x")) + edgeInsetLeftValue;
        int view_origin_y = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("origin_y"));
        if (view_origin_y == 0)
            view_origin_y = accumulateSizeY + edgeInsetTopValue;
        else
            view_origin_y += edgeInsetTopValue;

        int view_size_width = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_width"));
        int view_size_height = StaticHelper.castNSStringToInt(interActiveViewBlockDict.get("size_height"));

        String image_name = ((NSString)interActiveViewBlockDict.objectForKey("image_name")).toString();

        NSDictionary elementDict = (NSDictionary)interActiveViewBlockDict.objectForKey("element");
        // The "element" dictionary is required here because rotationValueList is read from it
        // directly.
        NSArray rotationValueList = (NSArray)elementDict.objectForKey("rotationValueList");

        WDClickToRotateButton imageView = new WDClickToRotateButton(mContext);
        // init receives the rotation list before the bitmap is set; pageViewDidAppear later
        // presses the button once.
        imageView.init(view_origin_x, view_origin_y, view_size_width, view_size_height, rotationValueList);
        imageView.setImageBitmap(BitmapHelper.readBitmapFromAssests(mContext, mPageName, image_name));
        imageView.setTag(interActiveViewIndex);

        //add the final view
        contentView.addView(imageView);
        this._interActiveViewList.add(imageView);

        return view_origin_y + view_size_height;
    }

    /**
     * Fills bgContentView with two full-size layers. "primary" entries become tiled bitmaps in
     * bgPrimary; every other type becomes a colour rectangle in bgSecondary. bgSecondary is added
     * first, so it lies beneath bgPrimary, and both lie beneath the page content.
     */
    private void setUpBackGroundElements(RelativeLayout bgContentView, RelativeLayout contentView) {
        //background view
        RelativeLayout bgPrimary = new RelativeLayout(mContext);
        RelativeLayout bgSecondary = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        bgPrimary.setLayoutParams(bgLayoutParams);
        RelativeLayout.LayoutParams bgSecondaryLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        bgSecondary.setLayoutParams(bgSecondaryLayoutParams);
        bgContentView.addView(bgSecondary);
        bgContentView.addView(bgPrimary);

        if (mBgImagesArray != null) {
            for (int i = 0; i < mBgImagesArray.count(); i++) {
                NSDictionary dataDict = (NSDictionary) mBgImagesArray.objectAtIndex(i);
                // The type comparison ignores case; any value other than "primary" is treated as a
                // colour block.
                String bg_type = ((NSString) dataDict.objectForKey("type")).toString();
                if (bg_type.equalsIgnoreCase("primary")) {
                    // A dedicated repeatable image name takes priority, and image_name is the
                    // fallback.
                    String image_name = StaticHelper.castNSStringToString( dataDict.objectForKey("android_repeatable_image_name") );
                    if (image_name == null) image_name = StaticHelper.castNSStringToString(dataDict.objectForKey("image_name"));

                    // Primary-layer values are multiplied by screenRatio here and used directly as
                    // pixel layout parameters.
                    int edgeInsetTopValue = (int)(StaticHelper.castNSStringToInt(dataDict.get("edge_inset_top")) *SettingsManager.screenRatio);
                    int edgeInsetLeftValue = (int)(StaticHelper.castNSStringToInt(dataDict.get("edge_inset_left")) *SettingsManager.screenRatio);
                    int edgeInsetBottomValue = (int)(StaticHelper.castNSStringToInt(dataDict.get("edge_inset_buttom")) *SettingsManager.screenRatio);
                    int edgeInsetRightValue = (int)(StaticHelper.castNSStringToInt(dataDict.get("edge_inset_right")) *SettingsManager.screenRatio);

                    int origin_x = (int)(StaticHelper.castNSStringToInt(dataDict.get("origin_x")) *SettingsManager.screenRatio);
                    int origin_y = (int)(StaticHelper.castNSStringToInt(dataDict.get("origin_y")) *SettingsManager.screenRatio);
                    int size_width = (int)(StaticHelper.castNSStringToInt(dataDict.get("size_width")) *SettingsManager.screenRatio);
                    int size_height = (int)(StaticHelper.castNSStringToInt(dataDict.get("size_height")) *SettingsManager.screenRatio);

                    //an explicit origin overrides the edge insets
                    if (dataDict.get("origin_x") != null) edgeInsetLeftValue = origin_x;
                    // The scaled origin_y becomes the top margin whenever the key is present, even
                    // when its value is 0.
                    if (dataDict.get("origin_y") != null) edgeInsetTopValue = origin_y;

                    if (image_name != null) {
                        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the measured
                        // height is the natural height of every child added so far. This is why
                        // backgrounds are built after all other content.
                        contentView.measure(0, 0);
                        // A missing size_width falls back to a fixed width of 1024 scaled by
                        // screenRatio; a missing size_height uses the measured content height.
                        int contentWidth = size_width > 0 ? size_width : (int)(1024f * SettingsManager.screenRatio);
                        int contentHeight = size_height > 0 ? size_height : contentView.getMeasuredHeight();

                        ImageView imageView = new ImageView(mContext);
                        Bitmap bgBitmap = BitmapHelper.readBitmapFromAssests(mContext, mPageName, image_name);
                        // Only when both sizes are given is the bitmap rescaled by screenRatio, so
                        // its tiles match the scaled box; otherwise tiles keep the bitmap's own
                        // size.
                        if (size_width > 0 && size_height > 0)
                            bgBitmap = Bitmap.createScaledBitmap(bgBitmap, (int)(bgBitmap.getWidth() * SettingsManager.screenRatio), (int)(bgBitmap.getHeight() * SettingsManager.screenRatio), false);

                        // REPEAT in both directions tiles the bitmap across the whole image view.
                        BitmapDrawable repeatableBg = new BitmapDrawable(getResources(), bgBitmap);
                        repeatableBg.setTileModeX(Shader.TileMode.REPEAT);
                        repeatableBg.setTileModeY(Shader.TileMode.REPEAT);
                        imageView.setBackgroundDrawable(repeatableBg);

                        RelativeLayout.LayoutParams layoutParams;
                        //if background image defines its size
                        if (size_width > 0 && size_height > 0) {
                            layoutParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
                        } else {
                            layoutParams = new RelativeLayout.LayoutParams(
                                    contentWidth - edgeInsetLeftValue - edgeInsetRightValue,
                                    contentHeight - edgeInsetTopValue - edgeInsetBottomValue);
                        }
                        layoutParams.leftMargin = edgeInsetLeftValue;
                        layoutParams.topMargin = edgeInsetTopValue;
                        imageView.setLayoutParams(layoutParams);
                        bgPrimary.addView(imageView);
                        this._backgroundImageList.add(imageView);
                    }
                } else {
                    // Secondary blocks keep raw layout values and pass them to WDImageView.init
                    // unscaled.
                    int origin_x = StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
                    int origin_y = StaticHelper.castNSStringToInt(dataDict.get("origin_y"));
                    int size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
                    int size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));
                    if (SettingsManager.contentFontSize == 30f) //need to consider font size change in caculating the block height
                    {
                        int size_height_max = StaticHelper.castNSStringToInt( dataDict.get("size_height_max"));
                        // In large-font mode a positive size_height_max replaces the height.
                        if (size_height_max > 0) size_height = size_height_max;
                    }
                    // A zero height makes the colour block span the measured content height.
                    if (size_height == 0) {
                        contentView.measure(0, 0);
                        size_height = contentView.getMeasuredHeight();
                    }

                    // In large-font mode the block is shifted down by edge_inset_top_big_font,
                    // which adds 0 when absent.
                    int edge_inset_top_big_font = StaticHelper.castNSStringToInt(dataDict.get("edge_inset_top_big_font"));
                    if (SettingsManager.contentFontSize == 30f) //need to consider font size change in caculating the block height
                        origin_y += edge_inset_top_big_font;

                    // The "color" entry is converted to an RGB colour and painted as the block's
                    // background.
                    int bgColor = StaticHelper.castNSStringToRGBColor(dataDict.get( "color"));

                    WDImageView imageView = new WDImageView(mContext);
                    imageView.init(origin_x, origin_y, size_width, size_height);
                    imageView.setBackgroundColor(bgColor);
                    bgSecondary.addView(imageView);
                    this._backgroundImageList.add(imageView);
                }

            }
        }

    }

    /**
     * Builds one WDFooterElement per entry in "bottonLists" and adds it to the content view. A
     * missing list means no footer.
     */
    private void setUpFooterElements(RelativeLayout contentView){
        NSArray labels = (NSArray) mFooterElementsDict.objectForKey("bottonLists");
        if (labels == null) return;

        for (int i = 0; i < labels.count(); i++) {
            final NSDictionary labelDict = (NSDictionary) labels.objectAtIndex(i);
            final WDFooterElement footerElement = new WDFooterElement(mContext);
            // Each element receives its dictionary, the page folder name and the page index.
            footerElement.setUpView(labelDict, mPageName, mPageNo);


            contentView.addView(footerElement);
            // Kept so scrolling can hide all footers and a returning page can show them again.
            this._footerImageList.add(footerElement);
        }
    }

    /**
     * Adds header elements on top of the content in three passes: images, then labels (a
     * background image plus a text view each), then styled text read from content XML files.
     * Header positions are absolute and never touch accumulateSizeY.
     */
    private void setUpHeaderElements(RelativeLayout contentView) {
        //header view

        NSArray headerContents = (NSArray) mHeaderElementsDict.objectForKey("Contents");
        NSArray headerImages = (NSArray) mHeaderElementsDict.objectForKey("Images");
        NSArray headerLabels = (NSArray) mHeaderElementsDict.objectForKey("labelLists");

        if (headerImages != null) {
            for (int i = 0; i < headerImages.count(); i++) {
                final NSDictionary imageDict = (NSDictionary) headerImages.objectAtIndex(i);
                final WDImageView imageView = new WDImageView(mContext);
                // The third argument to setUpView is true for both header images and label
                // backgrounds.
                imageView.setUpView(imageDict, mPageName, true);
                contentView.addView(imageView);
                this._headerImageList.add(imageView);
            }
        }

        if (headerLabels != null) {
            for (int i = 0; i < headerLabels.count(); i++) {
                final NSDictionary labelDict = (NSDictionary) headerLabels.objectAtIndex(i);
                // The label's image is added to the view tree but not to any list; only its text
                // view is tracked.
                WDImageView imageView = new WDImageView(mContext);
                imageView.setUpView(labelDict, mPageName, true);
                contentView.addView(imageView);

                WDTextView textView = new WDTextView(mContext);
                textView.setUpView(labelDict, mPageName);
                contentView.addView(textView);
                this._headerImageList.add(textView);
            }
        }

        if (headerContents != null) {
            for (int i = 0; i < headerContents.count(); i++) {
                final NSDictionary contentDict = (NSDictionary) headerContents.objectAtIndex(i);

                //set the info here
                String content_file =  ((NSString)contentDict.objectForKey("content_file_chi")).toString();
                int origin_x = StaticHelper.castNSStringToInt(contentDict.get( "origin_x"));
                int origin_y = StaticHelper.castNSStringToInt(contentDict.get( "origin_y"));
                int size_width = StaticHelper.castNSStringToInt(contentDict.get( "size_width"));
                int size_height = StaticHelper.castNSStringToInt(contentDict.get( "size_height"));
                int line_spacing = StaticHelper.castNSStringToInt(contentDict.get( "line_spacing"));

                // Drops the last four characters and builds the same localized path pattern as
                // content blocks.
                String xmlFileName = content_file.substring(0, content_file.length() - 4);

                //open the file
                String xmlFilePath = SettingsManager.bookSKU+"/"+mPageName+"/contents/"+SettingsManager.language+"/"+ xmlFileName + "_"+ SettingsManager.language + ".xml";
                // Uses the path-only parse; an unreadable file skips this header entry and
                // continues with the next.
                XMLHandler xmlData = parser.parse(xmlFilePath);
                if (xmlData == null ) continue; //cannot read the file

                String font_name = xmlData.getFontName();
                // The arguments ask for single-column styled text: 1 column, column 1, length 0,
                // false.
                SpannableString text = xmlData.getStyledText(1, 1,0,false);

                //create the view
                WDTextView textView = new WDTextView(mContext);
                textView.setText(text);
                textView.setGravity(Gravity.LEFT);
                textView.setTypeface(TypefacesCacheHelper.get(mContext, "fonts/"+font_name+".otf"));

                textView.setLineSpacing(line_spacing, 1);
                // A missing height is replaced by the text's natural height measured with
                // unspecified constraints.
                if (size_height == 0) {
                    textView.measure(0, 0);
                    size_height = textView.getMeasuredHeight();
                }
                textView.init(origin_x, origin_y, size_width, size_height);

                //add the final view
                contentView.addView(textView);
                this._headerImageList.add(textView);
            }
        }

    }

    /**
     * Runs the unbinding over the content view found by tag 999999, which the scroll view holds
     * after onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindDrawables(mRootScrollView.findViewWithTag(999999));
    }

    /**
     * Recursively detaches a view tree. Each background drawable loses its callback. The bitmap of
     * each ImageView with a BitmapDrawable goes to BitmapHelper.addBitmapToCache. Children of each
     * ViewGroup are visited first, then all are removed.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ImageView) {
            ImageView img = ((ImageView)view);
            Drawable d = img.getDrawable();
            if (d instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                BitmapHelper.addBitmapToCache(bitmap);
            }
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            // Children are visited before removeAllViews, so the indices stay valid during the
            // loop.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * A row and column pair, used both for a block's position and, in pageBlocksViewCoord, for the
     * page's total rows and columns.
     */
    class ViewCoord{

        public int coord_row;
        public int coord_column;

        public ViewCoord(int row, int column){
            coord_row = row;
            coord_column = column;
        }
    }

}
