/*
 * Builds one rectangular area of a book page from a plist dictionary. It places background images
 * and text boxes directly, and adds any number of paged scroll containers. Each container is
 * filled page by page with images, text, animations and videos, and comes with pagination dots and
 * page-jump buttons. init must run before the view shows anything, because the constructor only
 * captures the delegate; init sizes the area, parses every element into the lists, then attaches
 * them in a fixed stacking order. A container's index in the scroll-view list serves as its tag,
 * which lets button presses scroll the right container and lets scroll callbacks keep button
 * selection in step with the visible page. resetView and stopAutoScroll let the owning page rewind
 * the containers.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.BookViewActivityDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDButtonDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDHorizontalScrollViewListener;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDScrollViewListener;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimatingImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimation;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimationAbstract;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDButton.WDButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView.WDHorizontalScrollView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView.WDScrollView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDGeneralTextView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView.WDVideoLocalView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDVideoView.WDVideoWebView;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.ArrayList;

/**
 * 可滚动图片视图(包含滚动容器内的图片元素，动画元素，文本元素，图文混合元素)
 */
public class WDScrollableImageView extends RelativeLayout implements WDButtonDelegate, WDScrollViewListener, WDHorizontalScrollViewListener {


    /**
     * Background images from the top-level imageViewLists; they are attached first, so they sit
     * beneath everything else.
     */
    ArrayList<WDImageView> _imageViewList = new ArrayList<WDImageView>();
    /**
     * Holds both WDScrollView (vertical) and WDHorizontalScrollView containers, which is why the
     * element type is View. A container's index here is its tag: buttons store it in scrollViewTag
     * and the scroll callbacks recover it with indexOf, so entries must not be reordered or
     * removed once buttons refer to them.
     */
    ArrayList<View> _scrollViewList = new ArrayList<View>();
    /**
     * Pagination dots and page-jump buttons for all containers together; scrollViewTag tells which
     * container a button belongs to, and scrollViewPage or scrollViewContentOffset tells which
     * page.
     */
    ArrayList<WDButton> _buttonList = new ArrayList<WDButton>();
    /**
     * Top-level text boxes, attached after the background images and before the containers.
     */
    ArrayList<WDGeneralTextView> _textViewList = new ArrayList<WDGeneralTextView>();
    /**
     * Receives toggleTopNavigation whenever one of this view's buttons is pressed.
     */
    BookViewActivityDelegate bookViewActivityDelegate;

    public WDScrollableImageView(Context context) {
        super(context);
        // The context must implement BookViewActivityDelegate; any other context makes this cast
        // throw ClassCastException during construction.
        bookViewActivityDelegate = (BookViewActivityDelegate) context;
    }

    /**
     * WDScrollableImageView初始化，并且获取配置plist来设置背景图的所有
     * @param x WDScrollableImageView的X坐标
     * @param y WDScrollableImageView的Y坐标
     * @param width WDScrollableImageView的宽
     * @param height WDScrollableImageView的高
     * @param elementDict 多个页面图片信息的配置
     * @param pageName 页面名
     */
    public void init(int x, int y, int width, int height, NSDictionary elementDict, String pageName) {
        // Plist values are design units, scaled by screenRatio and truncated to whole pixels, e.g.
        // width 1024 at ratio 0.75 gives 768. These are RelativeLayout.LayoutParams, so the parent
        // places this view by its left and top margins.
        LayoutParams layoutParams = new LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));//宽、高
        layoutParams.leftMargin = (int) (x * SettingsManager.screenRatio);//左上角横坐标
        layoutParams.topMargin = (int) (y * SettingsManager.screenRatio);//左上角纵坐标
        setLayoutParams(layoutParams);
        // Parsing fills the four lists first and attaching follows, so stacking is decided by
        // addAllSubViews and not by the parse order (text is parsed before images but drawn above
        // them).
        setUpAllElementByDict(elementDict, pageName);
        // Must follow the parse step, since it only adds what the lists already hold.
        addAllSubViews();
    }

    /**
     * 设置背景中的所有元素的视图Dict类型
     */
    private void setUpAllElementByDict(NSDictionary elementDict, String pageName) {
        //文本框的object对象列表
        NSArray textViewDataList = (NSArray) elementDict.objectForKey("textViewLists");
        //图片框的object对象列表
        NSArray imageViewDataList = (NSArray) elementDict.objectForKey("imageViewLists");
        //滑动框的对象列表
        NSArray scrollableDataList = (NSArray) elementDict.objectForKey("scrollableViewLists");
        //设置文本框视图
        setUpTextViews(textViewDataList, pageName);
        //设置图像框视图
        setUpImageViews(imageViewDataList, pageName);
        //设置可滚动的视图
        setUpScrollableViews(scrollableDataList, pageName);
    }

    /**
     * 设置可滚动图片视图
     * @param scrollableDataList 图片加滚动元素列表
     * @param pageName 页面名
     */
    private void setUpScrollableViews(NSArray scrollableDataList, String pageName) {
        // A missing scrollableViewLists key gives null and simply leaves the area without
        // containers.
        if (scrollableDataList != null) {
            // Each entry yields at most one container plus its dots and buttons; everything below
            // is scoped to this entry.
            for (int i = 0; i < scrollableDataList.count(); i++) {

                NSDictionary dataDict = (NSDictionary) scrollableDataList.objectAtIndex(i);

                // Container frame in design units, relative to this view; size_width and
                // size_height are also the size of a single page.
                int origin_x = StaticHelper.castNSStringToInt(dataDict.get("origin_x"));
                int origin_y = StaticHelper.castNSStringToInt(dataDict.get("origin_y"));

                int scrollView_size_width = StaticHelper.castNSStringToInt(dataDict.get("size_width"));
                int scrollView_size_height = StaticHelper.castNSStringToInt(dataDict.get("size_height"));

                // type 1 selects vertical paging; every other value selects horizontal, so each
                // scrollType test below has only these two branches.
                int scrollType = StaticHelper.castNSStringToInt(dataDict.get("type"));
                // Number of pages; it sets the content length and the number of pagination dots.
                int total_page = StaticHelper.castNSStringToInt(dataDict.get("total_page"));

                // Read as a plist number where 1 means on; an absent key turns auto-scroll off,
                // and the delay below is then never used.
                NSNumber autoScroll = (NSNumber) dataDict.get("auto_scroll");//自动滚动=1
                boolean auto_scroll;
                if (autoScroll != null) {
                    auto_scroll = autoScroll.boolValue();
                } else {
                    auto_scroll = false;
                }
                float auto_scroll_delay = StaticHelper.castNSStringToFloat(dataDict.get("auto_scroll_delay"));
                // Content element lists come from viewsList, but the page-jump buttons are read
                // from bottonLists on the entry itself.
                NSDictionary viewsList = (NSDictionary) dataDict.get("viewsList");
                NSArray imageViewList = (NSArray) viewsList.get("imageViewLists");
                NSArray videoViewList = (NSArray) viewsList.get("videoViewList");
                NSArray textViewList = (NSArray) viewsList.get("textViewLists");
                NSArray buttonList = (NSArray) dataDict.get("bottonLists");
                NSArray animationDataList = (NSArray) viewsList.get("animationList");

                // Collects every content view in creation order (images, text, animations,
                // videos); they go into the container in this order, so later kinds draw over
                // earlier ones.
                ArrayList<View> createdView = new ArrayList<View>();//视图列表

                // An empty viewsList skips the entry completely: no container, dots or buttons are
                // created for it.
                if (viewsList.count() > 0) {

                    if (imageViewList != null) {
                        for (int j = 0; j < imageViewList.count(); j++) {

                            NSDictionary listData =  (NSDictionary)imageViewList.objectAtIndex(j);
                            // image_name is required, since toString is called on the looked-up
                            // value directly.
                            String image_name = listData.objectForKey("image_name").toString();
                            // page is zero-based and shifts the element by whole page lengths
                            // along the scroll axis.
                            int page = StaticHelper.castNSStringToInt(listData.get("page"));

                            int image_size_width = StaticHelper.castNSStringToInt(listData.get("size_width"));
                            int image_size_height = StaticHelper.castNSStringToInt(listData.get("size_height"));

                            int image_margin_top = StaticHelper.castNSStringToInt(listData.get("margin_top"));
                            int image_margin_left = StaticHelper.castNSStringToInt(listData.get("margin_left"));

                            WDImageView imageView = new WDImageView(this.getContext());

                            // Vertical pages stack downward, y = page height × page + margin_top;
                            // horizontal pages sit side by side, x = page width × page +
                            // margin_left. For example, width 1024, page 2 and margin 40 give x =
                            // 2088.
                            if (scrollType == 1) {
                                imageView.init(image_margin_left, (scrollView_size_height * page + image_margin_top), image_size_width, image_size_height);
                            } else {
                                imageView.init((scrollView_size_width * page + image_margin_left), image_margin_top, image_size_width, image_size_height);
                            }

                            // The bitmap is loaded from the assets of the current page, named by
                            // pageName.
                            imageView.setImageBitmap(BitmapHelper.readBitmapFromAssests(this.getContext(), pageName, image_name));
                            createdView.add(imageView);
                        }
                    }

                    if (textViewList != null) {
                        for (int j = 0; j < textViewList.count(); j++) {
                            NSDictionary listData =  (NSDictionary)textViewList.objectAtIndex(j);

                            WDGeneralTextView textView = new WDGeneralTextView(this.getContext());

                            int page = StaticHelper.castNSStringToInt(listData.get("page"));

                            int text_view_size_width = StaticHelper.castNSStringToInt(listData.get("size_width"));
                            int text_view_size_height = StaticHelper.castNSStringToInt(listData.get("size_height"));

                            int text_view_margin_top = StaticHelper.castNSStringToInt(listData.get("margin_top"));
                            int text_view_margin_left = StaticHelper.castNSStringToInt(listData.get("margin_left"));

                            // setUpView runs before init here, the same order used for animations
                            // and videos.
                            textView.setUpView(listData, pageName);

                            if (scrollType == 1) {
                                textView.init(text_view_margin_left, (scrollView_size_height * page + text_view_margin_top), text_view_size_width, text_view_size_height);
                            } else {
                                textView.init((scrollView_size_width * page + text_view_margin_left), text_view_margin_top, text_view_size_width, text_view_size_height);
                            }

                            createdView.add(textView);

                        }
                    }

                    if (animationDataList != null) {
                        for (int j = 0; j < animationDataList.count(); j++) {
                            NSDictionary listData =  (NSDictionary)animationDataList.objectAtIndex(j);
                            // type 4000 builds a WDAnimation; any other value falls back to
                            // WDAnimatingImageView. Both are configured from the same dictionary
                            // and placed with the same page formula.
                            int type = StaticHelper.castNSStringToInt(listData.get("type"));

                            int page = StaticHelper.castNSStringToInt(listData.get("page"));

                            int animation_view_size_width = StaticHelper.castNSStringToInt(listData.get("size_width"));
                            int animation_view_size_height = StaticHelper.castNSStringToInt(listData.get("size_height"));

                            int animation_view_margin_top = StaticHelper.castNSStringToInt(listData.get("margin_top"));
                            int animation_view_margin_left = StaticHelper.castNSStringToInt(listData.get("margin_left"));

                            WDAnimationAbstract animationView;

                            switch (type) {
                                case 4000:
                                    animationView = new WDAnimation(this.getContext());
                                    ((WDAnimation) animationView).setUpView(listData, pageName);
                                    if (scrollType == 1) {
                                        ((WDAnimation) animationView).init(animation_view_margin_left, (scrollView_size_height * page + animation_view_margin_top), animation_view_size_width, animation_view_size_height);
                                    } else {
                                        ((WDAnimation) animationView).init((scrollView_size_width * page + animation_view_margin_left), animation_view_margin_top, animation_view_size_width, animation_view_size_height);
                                    }
                                    break;
                                default:
                                    animationView = new WDAnimatingImageView(this.getContext());
                                    ((WDAnimatingImageView) animationView).setUpView(listData, pageName);
                                    if (scrollType == 1) {
                                        ((WDAnimatingImageView) animationView).init(animation_view_margin_left, (scrollView_size_height * page + animation_view_margin_top), animation_view_size_width, animation_view_size_height);
                                    } else {
                                        ((WDAnimatingImageView) animationView).init((scrollView_size_width * page + animation_view_margin_left), animation_view_margin_top, animation_view_size_width, animation_view_size_height);
                                    }
                                    break;
                            }

                            createdView.add(animationView);
                            // Started as soon as it is built, before it is attached to the
                            // container or to this layout.
                            animationView.restartAnimation();

                        }
                    }

                    if (videoViewList != null) {
                        for (int j = 0; j < videoViewList.count(); j++) {

                            NSDictionary listData =  (NSDictionary)videoViewList.objectAtIndex(j);
                            // Only 6000 (local video) and 6001 (web video) produce a view; entries
                            // of any other type are skipped without error.
                            int type = StaticHelper.castNSStringToInt(listData.get("type"));

                            int page = StaticHelper.castNSStringToInt(listData.get("page"));

                            int video_view_size_width = StaticHelper.castNSStringToInt(listData.get("size_width"));
                            int video_view_size_height = StaticHelper.castNSStringToInt(listData.get("size_height"));

                            int video_view_margin_top = StaticHelper.castNSStringToInt(listData.get("margin_top"));
                            int video_view_margin_left = StaticHelper.castNSStringToInt(listData.get("margin_left"));

                            if (type == 6000) {
                                WDVideoLocalView videoLocalView = new WDVideoLocalView(this.getContext());

                                videoLocalView.setUpView(listData, pageName);

                                if (scrollType == 1) {
                                    videoLocalView.init(video_view_margin_left, (scrollView_size_height * page + video_view_margin_top), video_view_size_width, video_view_size_height);
                                } else {
                                    videoLocalView.init((scrollView_size_width * page + video_view_margin_left), video_view_margin_top, video_view_size_width, video_view_size_height);
                                }

                                createdView.add(videoLocalView);


                            } else if (type == 6001) {
                                WDVideoWebView videoWebView = new WDVideoWebView(this.getContext());
                                videoWebView.setUpView(listData,pageName);
                                if (scrollType == 1) {
                                    videoWebView.init(video_view_margin_left, (scrollView_size_height * page + video_view_margin_top), video_view_size_width, video_view_size_height);
                                } else {
                                    videoWebView.init((scrollView_size_width * page + video_view_margin_left), video_view_margin_top, video_view_size_width, video_view_size_height);
                                }
                                createdView.add(videoWebView);

                            }

                        }
                    }

                    // Typed as FrameLayout so either container class fits one variable; every
                    // later use casts it back according to scrollType.
                    FrameLayout scrollView;
                    int scrollViewTag;
                    //设置滚动type
                    if (scrollType == 1) {
                        //垂直
                        scrollView = new WDScrollView(this.getContext());
                        ((WDScrollView) scrollView).init(origin_x, origin_y, scrollView_size_width, scrollView_size_height);
                        ((WDScrollView) scrollView).totalPage = total_page;
                        ((WDScrollView) scrollView).setPagingEnabled();
                        ((WDScrollView) scrollView).setScrollViewListener(this);

                        if (auto_scroll) {
                            ((WDScrollView) scrollView).setUpAutoScroll(auto_scroll_delay);
                        }

                        ((WDScrollView) scrollView).setContentSize(scrollView_size_width, scrollView_size_height * total_page);
                        // The content set just above spans total_page pages vertically: width ×
                        // (height × total_page), e.g. 3 pages of height 600 give 1800.
                        _scrollViewList.add(scrollView);

                        // indexOf finds this new instance at the end of the list, so the tag
                        // equals the number of containers made before it; the third container gets
                        // tag 2.
                        scrollViewTag = _scrollViewList.indexOf(scrollView);
                    } else {//水平
                        scrollView = new WDHorizontalScrollView(this.getContext());
                        ((WDHorizontalScrollView) scrollView).init(origin_x, origin_y, scrollView_size_width, scrollView_size_height);
                        ((WDHorizontalScrollView) scrollView).totalPage = total_page;
                        ((WDHorizontalScrollView) scrollView).setPagingEnabled();
                        ((WDHorizontalScrollView) scrollView).setScrollViewListener(this);


                        // Horizontally the content is (width × total_page) wide and one page high.
                        if (auto_scroll) {
                            ((WDHorizontalScrollView) scrollView).setUpAutoScroll(auto_scroll_delay);
                        }

                        ((WDHorizontalScrollView) scrollView).setContentSize(scrollView_size_width * total_page, scrollView_size_height);
                        _scrollViewList.add(scrollView);
                        scrollViewTag = _scrollViewList.indexOf(scrollView);
                    }
                    //处理一下createdView
                    if (createdView.size() > 0) {
                        // Content enters the container through addContent rather than addView, so
                        // it scrolls with the pages.
                        for (View view : createdView) {
                            if (scrollType == 1) {
                                ((WDScrollView) scrollView).addContent(view);
                            } else {
                                ((WDHorizontalScrollView) scrollView).addContent(view);
                            }
                        }
                    }
                    //设置  分页栏的设置类型
                    NSDictionary paginationSetting = (NSDictionary) dataDict.get("paginationSetting");
                    // Without paginationSetting no dots are made, but the page-jump buttons from
                    // bottonLists are still created.
                    if (paginationSetting != null) {
                        String pagination_default_image = StaticHelper.castNSStringToString(paginationSetting.get("defaultImage"));//默认图片
                        String pagination_selected_image = StaticHelper.castNSStringToString(paginationSetting.get("selectedImage"));//选择时的图片
                        String pagination_highlighted_image = StaticHelper.castNSStringToString(paginationSetting.get("hightlightedImage"));//高亮时的图片
                        String pagination_disabled_image = StaticHelper.castNSStringToString(paginationSetting.get("disabledImage"));//被禁止后的图片

                        // dot_padding is only the gap between dots horizontally, where dot width
                        // is added to it, but it is the full step between dots vertically, where
                        // dot height is not added.
                        int pagination_dot_padding = StaticHelper.castNSStringToInt(paginationSetting.get("dot_padding"));//分页栏点点间距

                        int pagination_margin_top = StaticHelper.castNSStringToInt(paginationSetting.get("margin_top"));
                        int pagination_margin_left = StaticHelper.castNSStringToInt(paginationSetting.get("margin_left"));
                        int pagination_margin_right = StaticHelper.castNSStringToInt(paginationSetting.get("margin_right"));

                        int pagination_size_width = StaticHelper.castNSStringToInt(paginationSetting.get("size_width"));
                        int pagination_size_height = StaticHelper.castNSStringToInt(paginationSetting.get("size_height"));

                        // One dot per page; j is the zero-based page the dot jumps to.
                        for (int j = 0; j < total_page; j++) {
                            WDButton button = new WDButton(this.getContext());
                            if (scrollType == 1) {//垂直
                                // Vertical dots get a frame only when margin_right is positive;
                                // they then sit right of the container at x = origin_x + width +
                                // margin_right and y = origin_y + margin_top + dot_padding × j.
                                if (pagination_margin_right > 0) {
                                    button.init(origin_x + scrollView_size_width + pagination_margin_right, origin_y + pagination_margin_top + pagination_dot_padding * j, pagination_size_width, pagination_size_height);
                                }
                                // Offsets are in screen pixels (design units × screenRatio)
                                // because they go to smoothScrollTo and are compared with
                                // getScrollY or getScrollX; page 2 of height 600 at ratio 0.75
                                // gives 900.
                                button.scrollViewContentOffset = (int) (j * scrollView_size_height * SettingsManager.screenRatio);
                            } else {//水平
                                // Horizontal dots form a row below the container: x = origin_x +
                                // margin_left + (size_width + dot_padding) × j, e.g. 100 + 20 +
                                // (10 + 6) × 3 = 168.
                                button.init(origin_x + pagination_margin_left + (pagination_size_width + pagination_dot_padding) * j, origin_y + scrollView_size_height + pagination_margin_top, pagination_size_width, pagination_size_height);
                                button.scrollViewContentOffset = (int) (j * scrollView_size_width * SettingsManager.screenRatio);
                            }
                            button.setStateImages(pageName, pagination_default_image, pagination_selected_image, pagination_highlighted_image, pagination_disabled_image);
                            // Links the dot to its container for both the press handler and the
                            // scroll callbacks.
                            button.scrollViewTag = scrollViewTag;
                            button.textViewAction = 2;
                            button.scrollViewPage = j;
                            // The first dot starts selected, matching the container's starting
                            // offset of zero.
                            if(j==0){
                                button.setSelected(true);
                            }
                            // Presses come back to this view through WDButtonDelegate.
                            button.delegate = this;
                            _buttonList.add(button);
                        }
                    }

                    //添加buttonList
                    if (buttonList != null) {
                        // Page-jump buttons are placed relative to the container's corner, but
                        // they are children of this layout, not of the scrolling content, so they
                        // stay fixed while the pages move beneath them.
                        for (int j = 0; j < buttonList.count(); j++) {
                            NSDictionary btnDataList = (NSDictionary)buttonList.objectAtIndex(j);

                            WDButton button = new WDButton(this.getContext());

                            int page = StaticHelper.castNSStringToInt(btnDataList.get("page"));

                            int btn_origin_x = StaticHelper.castNSStringToInt(btnDataList.get("origin_x"));
                            int btn_origin_y = StaticHelper.castNSStringToInt(btnDataList.get("origin_y"));

                            int btn_size_width = StaticHelper.castNSStringToInt(btnDataList.get("size_width"));
                            int btn_size_height = StaticHelper.castNSStringToInt(btnDataList.get("size_height"));

                            String btn_orgImageName = StaticHelper.castNSStringToString(btnDataList.get("defaultImage"));
                            String btn_selectedImageName = StaticHelper.castNSStringToString(btnDataList.get("selectedImage"));
                            String btn_highlighted_image = StaticHelper.castNSStringToString(btnDataList.get("hightlightedImage"));
                            String btn_disabled_image = StaticHelper.castNSStringToString(btnDataList.get("disabledImage"));

                            button.init(origin_x + btn_origin_x, origin_y + btn_origin_y, btn_size_width, btn_size_height);

                            if (scrollType == 1) {//垂直
                                // Same pixel offset rule as the dots, so a page-jump button and
                                // the dot for its page share one offset and are selected together.
                                button.scrollViewContentOffset = (int) (page * scrollView_size_height * SettingsManager.screenRatio);
                            } else {//水平
                                button.scrollViewContentOffset = (int) (page * scrollView_size_width * SettingsManager.screenRatio);
                            }
                            button.setStateImages(pageName, btn_orgImageName, btn_selectedImageName, btn_highlighted_image, btn_disabled_image);

                            // Sharing the container's tag lets a press on either kind of button
                            // update the other.
                            button.scrollViewTag = scrollViewTag;
                            button.textViewAction = 2;
                            button.scrollViewPage = page;

                            button.delegate = this;
                            _buttonList.add(button);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置背景图片
     * @param imageViewDataList 好几个图像的NS类型数组
     * @param pageName 页面名
     */
    private void setUpImageViews(NSArray imageViewDataList, String pageName) {

        // Top-level images configure and place themselves through setUpView; no page offset
        // applies outside the containers.
        if (imageViewDataList != null) {
            for (int i = 0; i < imageViewDataList.count(); i++) {
                NSDictionary dataDict = (NSDictionary)imageViewDataList.objectAtIndex(i);
                WDImageView imageView = new WDImageView(this.getContext());
                imageView.setUpView(dataDict, pageName, true);
                _imageViewList.add(imageView);
            }
        }
    }

    /**
     * 设置文本框
     * @param textViewDataList 好几个文本框的NS类型数组
     * @param pageName 页面名
     */
    private void setUpTextViews(NSArray textViewDataList, String pageName) {
        // Top-level text boxes likewise take their frame and content from their own dictionary.
        if (textViewDataList != null) {
            for (int i = 0; i < textViewDataList.count(); i++) {
                NSDictionary dataDict = (NSDictionary)textViewDataList.objectAtIndex(i);
                WDGeneralTextView textGroupView = new WDGeneralTextView(this.getContext());
                textGroupView.setUpView(dataDict, pageName);
                _textViewList.add(textGroupView);
            }
        }
    }

    /**
     * 在RelativeLayout中添加WDScrollableImageView 背景图ImageView、文本框TextView、滑动ScrollView以及滑动按钮普通按钮
     */
    private void addAllSubViews() {
        // Later children of a RelativeLayout draw on top, so images end up at the bottom, then
        // text, then containers, and buttons last so they stay visible and tappable over the
        // pages.
        for(WDImageView imageView : _imageViewList){
            this.addView(imageView);
        }
        for (WDGeneralTextView textView : _textViewList) {
            this.addView(textView);
        }

        for(View scrollView : _scrollViewList){
            this.addView(scrollView);
        }

        for (WDButton button : _buttonList) {
            this.addView(button);
        }
    }

    /**
     * 重置view
     */
    public void resetView() {
        // Rewinds every container to its first page, restarts auto-scroll through resetAutoScroll,
        // and reloads each web video inside it.
        for (int i = 0; i < _scrollViewList.size(); i++) {
            if (_scrollViewList.get(i) instanceof WDScrollView) {
                WDScrollView scrollView = (WDScrollView) _scrollViewList.get(i);
                scrollView.scrollTo(0, 0);
                scrollView.resetAutoScroll();
                // getContentChildAt reaches the views added with addContent; only WDVideoWebView
                // children are reloaded.
                for (int j = 0; j < scrollView.getContentChildCount(); j++) {
                    if (scrollView.getContentChildAt(j) instanceof WDVideoWebView) {
                        WDVideoWebView webView = (WDVideoWebView) scrollView.getContentChildAt(j);
                        webView.reloadWebview();
                    }
                }
            } else if (_scrollViewList.get(i) instanceof WDHorizontalScrollView) {
                WDHorizontalScrollView scrollView = (WDHorizontalScrollView) _scrollViewList.get(i);
                scrollView.scrollTo(0, 0);
                scrollView.resetAutoScroll();
                for (int j = 0; j < scrollView.getContentChildCount(); j++) {
                    if (scrollView.getContentChildAt(j) instanceof WDVideoWebView) {
                        WDVideoWebView webView = (WDVideoWebView) scrollView.getContentChildAt(j);
                        webView.reloadWebview();
                    }
                }
            }
        }
    }

    /**
     * Rewinds every container to offset 0 like resetView, but cancels auto-scroll instead of
     * restarting it and leaves web videos as they are.
     */
    public void stopAutoScroll(){
        for (int i = 0; i < _scrollViewList.size(); i++) {
            if (_scrollViewList.get(i) instanceof WDScrollView) {
                WDScrollView scrollView = (WDScrollView) _scrollViewList.get(i);
                scrollView.scrollTo(0, 0);
                scrollView.cancelAutoScroll();
            } else if (_scrollViewList.get(i) instanceof WDHorizontalScrollView) {
                WDHorizontalScrollView scrollView = (WDHorizontalScrollView) _scrollViewList.get(i);
                scrollView.scrollTo(0, 0);
                scrollView.cancelAutoScroll();
            }
        }
    }


    ////////////////////WDButtonDelegate/////////////////////
    @Override
    public void WDButtonPressed(WDButton button) {
        // The delegate is told first, on every press, before any selection or scrolling.
        bookViewActivityDelegate.toggleTopNavigation(true);
        // Within the pressed button's container, buttons for the same page are selected and the
        // rest cleared; buttons of other containers keep their state. A dot and a page-jump button
        // for the same page therefore light up together.
        for (WDButton btn : _buttonList) {
            if (btn.scrollViewTag == button.scrollViewTag && btn.scrollViewPage != button.scrollViewPage) {
                btn.setSelected(false);
            } else if (btn.scrollViewTag == button.scrollViewTag && btn.scrollViewPage == button.scrollViewPage) {
                btn.setSelected(true);
            }
        }
        button.setSelected(true);
        // The tag is the list index, so only entry i equal to the tag is used; vertical containers
        // scroll on Y, horizontal ones on X, and the loop stops once it has scrolled.
        for (int i = 0; i < _scrollViewList.size(); i++) {
            if (button.scrollViewTag == i) {
                if (_scrollViewList.get(i) instanceof WDScrollView) {
                    WDScrollView scrollView = (WDScrollView) _scrollViewList.get(i);
                    scrollView.smoothScrollTo(0, button.scrollViewContentOffset);
                    break;
                } else if (_scrollViewList.get(i) instanceof WDHorizontalScrollView) {
                    WDHorizontalScrollView scrollView = (WDHorizontalScrollView) _scrollViewList.get(i);
                    scrollView.smoothScrollTo(button.scrollViewContentOffset, 0);
                    break;
                }
            }
        }
        // Any press stops auto-scroll on every container, not only the one it scrolled.
        for (int i = 0; i < _scrollViewList.size(); i++) {
            if (_scrollViewList.get(i) instanceof WDScrollView) {
                WDScrollView scrollView = (WDScrollView) _scrollViewList.get(i);
                scrollView.cancelAutoScroll();
            } else if (_scrollViewList.get(i) instanceof WDHorizontalScrollView) {
                WDHorizontalScrollView scrollView = (WDHorizontalScrollView) _scrollViewList.get(i);
                scrollView.cancelAutoScroll();
            }
        }

    }


    /** 重写ScrollViewChanged方法 */
    @Override
    public void onScrollChanged(WDScrollView scrollView, int x, int y, int oldx, int oldy) {
        // indexOf recovers the tag from the container instance that reported the change.
        int tag = _scrollViewList.indexOf(scrollView);
        for (WDButton btn : _buttonList) {
            // A button is selected only when the scroll position equals its offset exactly;
            // between pages every button of this container is cleared, e.g. with pages 900 px
            // apart a position of 450 selects none.
            if (btn.scrollViewTag == tag && btn.scrollViewContentOffset != scrollView.getScrollY()) {
                btn.setSelected(false);
            } else if (btn.scrollViewTag == tag && btn.scrollViewContentOffset == scrollView.getScrollY()) {
                btn.setSelected(true);
            }
        }
        // Each reported scroll change reloads every web video in this container.
        for (int i = 0; i < scrollView.getContentChildCount(); i++) {
            if (scrollView.getContentChildAt(i) instanceof WDVideoWebView) {
                WDVideoWebView webView = (WDVideoWebView) scrollView.getContentChildAt(i);
                webView.reloadWebview();
            }
        }
    }

    /**
     * Horizontal counterpart of onScrollChanged: the same tag lookup and selection rule, compared
     * with getScrollX.
     */
    @Override
    public void onHorizontalScrollChanged(WDHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        int tag = _scrollViewList.indexOf(scrollView);
        for (WDButton btn : _buttonList) {
            if (btn.scrollViewTag == tag && btn.scrollViewContentOffset != scrollView.getScrollX()) {
                btn.setSelected(false);
            } else if (btn.scrollViewTag == tag && btn.scrollViewContentOffset == scrollView.getScrollX()) {
                btn.setSelected(true);
            }
        }
        // As in the vertical case, each change reloads every web video in the container.
        for (int i = 0; i < scrollView.getContentChildCount(); i++) {
            if (scrollView.getContentChildAt(i) instanceof WDVideoWebView) {
                WDVideoWebView webView = (WDVideoWebView) scrollView.getContentChildAt(i);
                webView.reloadWebview();
            }
        }
    }





}
