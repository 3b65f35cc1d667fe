/*
 * Groups the images, text views, animations and buttons described by a plist dictionary into one
 * positioned layer, and lets its buttons switch which of them is visible. init scales the design
 * frame by screenRatio, builds the four lists, then attaches them in layer order. Button presses
 * return through WDButtonDelegate: types 8002 and 8003 toggle the image and fadeable text whose
 * tag equals the button's textViewTag and hide all others, while 8004 and 8006 ask
 * wdPageViewDelegate to change page. Pannable text views report pan, show and hide events through
 * WDPannableTextGroupDelegate, which set the hidden state of WDAnimation children that share their
 * tag.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.BookViewActivityDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDButtonDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDPageViewDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDPannableTextGroupDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimatingImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimation;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDAnimationView.WDAnimationAbstract;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDButton.WDButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDFadeableTextView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDGeneralTextView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDPannableTextView;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.ArrayList;

public class WDButtonShowTextImageView extends RelativeLayout implements WDButtonDelegate, WDPannableTextGroupDelegate {

    /**
     * Lists are filled once during init and keep plist order within each kind.
     */
    ArrayList<WDImageView> _imageViewList = new ArrayList<>();
    ArrayList<WDGeneralTextView> _textViewList = new ArrayList<>();
    ArrayList<WDButton> _buttonList = new ArrayList<>();
    ArrayList<WDAnimationAbstract> _animationList = new ArrayList<>();

    /**
     * Not assigned in this class; it must be set before a button of type 8004 or 8006 is pressed,
     * or changeToPage is called on null.
     */
    public WDPageViewDelegate wdPageViewDelegate;
    public BookViewActivityDelegate bookViewActivityDelegate;

    public WDButtonShowTextImageView(Context context) {
        super(context);
        // The hosting context has to implement BookViewActivityDelegate; any other context makes
        // this cast throw ClassCastException.
        bookViewActivityDelegate = (BookViewActivityDelegate) context;
    }

    public void init(int x, int y, int width, int height, NSDictionary elementDict, String pageName) {
        LayoutParams params = new LayoutParams((int) (width * SettingsManager.screenRatio), (int) (height * SettingsManager.screenRatio));
        params.leftMargin = (int) (x * SettingsManager.screenRatio);
        params.topMargin = (int) (y * SettingsManager.screenRatio);
        this.setLayoutParams(params);

        setUpAllElementByDict(elementDict, pageName);
        addAllSubViews();
    }

    /**
     * Attach order sets the stacking: images at the bottom, then text, then animations, with
     * buttons drawn on top.
     */
    private void addAllSubViews() {
        for(WDImageView imageView : _imageViewList){
            addView(imageView);
        }
        for(WDGeneralTextView textView : _textViewList){
            addView(textView);
        }
        for(WDAnimationAbstract animationView : _animationList) {
            addView(animationView);
        }
        for(WDButton button : _buttonList){
            addView(button);
        }
    }

    private void setUpAllElementByDict(NSDictionary elementDict, String pageName) {
        NSArray buttonDataList = (NSArray) elementDict.objectForKey("bottonLists");
        NSArray textViewDataList = (NSArray) elementDict.objectForKey("textViewLists");
        NSArray imageViewDataList = (NSArray) elementDict.objectForKey("imageViewLists");
        NSArray animationDataList = (NSArray) elementDict.objectForKey("animationList");
        // Build order here does not affect layering, which addAllSubViews alone decides.
        setUpButtons(buttonDataList, pageName);
        setUpTextViews(textViewDataList, pageName);
        setUpImageViews(imageViewDataList, pageName);
        setUpAnimation(animationDataList, pageName);
    }

    private void setUpAnimation(NSArray animationDataList, String pageName) {
        if(animationDataList != null) {
            for (int i = 0; i < animationDataList.count(); i++) {
                NSDictionary dataDict = (NSDictionary) animationDataList.objectAtIndex(i);
                int type = StaticHelper.castNSStringToInt(dataDict.get("type"));
                switch(type){
                    case 4000:
                        WDAnimation imageView = new WDAnimation(getContext());
                        imageView.setUpView(dataDict, pageName);
                        _animationList.add(imageView);
                        imageView.restartAnimation();
                        break;
                    default:
                        WDAnimatingImageView animatingImageView = new WDAnimatingImageView(getContext());
                        animatingImageView.setUpView(dataDict, pageName);
                        _animationList.add(animatingImageView);
                        animatingImageView.restartAnimation();
                        break;
                }
            }
        }
    }

    private void setUpImageViews(NSArray imageViewDataList, String pageName) {
        if(imageViewDataList != null) {
            for (int i = 0; i < imageViewDataList.count(); i++) {
                NSDictionary dataDict = (NSDictionary) imageViewDataList.objectAtIndex(i);
                WDImageView imageView = new WDImageView(getContext());
                imageView.setUpView(dataDict, pageName);
                _imageViewList.add(imageView);
            }
        }
    }

    private void setUpTextViews(NSArray textViewDataList, String pageName) {
        if(textViewDataList != null) {
            for (int i = 0; i < textViewDataList.count(); i++) {
                NSDictionary dataDict = (NSDictionary) textViewDataList.objectAtIndex(i);
                int type = StaticHelper.castNSStringToInt(dataDict.get("type"));
                switch(type){
                    // Pannable text views get this layout as their delegate, so their pan events
                    // reach the callbacks at the end of this class.
                    case 3000: // Pannable Text View
                        WDPannableTextView textGroupView = new WDPannableTextView(getContext());
                        textGroupView.setUpView(dataDict, pageName, this);
                        _textViewList.add(textGroupView);
                        break;
                    default:
                        WDFadeableTextView fadeableTextView = new WDFadeableTextView(getContext());
                        fadeableTextView.setUpView(dataDict, pageName);
                        _textViewList.add(fadeableTextView);
                        break;
                }
            }
        }
    }

    private void setUpButtons(NSArray buttonDataList, String pageName) {
        if(buttonDataList != null) {
            for (int i = 0; i < buttonDataList.count(); i++) {
                NSDictionary dataDict = (NSDictionary) buttonDataList.objectAtIndex(i);
                int type = StaticHelper.castNSStringToInt(dataDict.get("type"));
                switch(type){
                    // Entries of type 8005 are skipped, so no button is created for them.
                    case 8005:
                        break;
                    // Built the same way as the default case; the 8006 type matters only later, in
                    // WDButtonPressed.
                    case 8006:
                        WDButton button = new WDButton(getContext());
                        button.setUpView(dataDict, pageName, this);
                        _buttonList.add(button);
                        break;
                    default:
                        WDButton button2 = new WDButton(getContext());
                        button2.setUpView(dataDict, pageName, this);
                        _buttonList.add(button2);
                }
            }
        }
    }

    @Override
    public void WDButtonPressed(WDButton button) {
        // Every press, whatever its type, first asks the activity to show the top navigation.
        bookViewActivityDelegate.toggleTopNavigation(true);
        // Button types not listed below only toggle the navigation.
        switch(button.theButtonType){
            case 8002:
                for(WDImageView imageView: _imageViewList){
                    // For a matching view, state 1 with behaviour 8801 hides it, state 1 with 8802
                    // keeps it shown, and state 0 shows it; every non-matching view is hidden. For
                    // example, with textViewTag 2, a hidden image tagged 2 appears and an image
                    // tagged 5 is hidden, and a second press on an 8801 view hides it again.
                    if(imageView.tag == button.textViewTag) {
                        if(imageView.animStatus == 1 && imageView.showBehaviorType == 8801) {
                            imageView.hideView();
                        } else if(imageView.animStatus == 1 && imageView.showBehaviorType == 8802) {

                        } else if(imageView.animStatus == 0) {
                            imageView.showView();
                        }
                    } else {
                        imageView.hideView();
                    }
                }
                for(WDGeneralTextView textView: _textViewList){
                    // Only fadeable text views take part; pannable text views are left as they
                    // are.
                    if(textView instanceof WDFadeableTextView) {
                        WDFadeableTextView textGroup = (WDFadeableTextView)textView;
                        if(textGroup.tag == button.textViewTag) {
                            if(textGroup.animStatus == 1 && textGroup.showBehaviorType == 8801) {
                                textGroup.hideView();
                            } else if(textGroup.animStatus == 1 && textGroup.showBehaviorType == 8802) {

                            } else if(textGroup.animStatus == 0) {
                                textGroup.showView();
                            }
                        } else {
                            textGroup.hideView();
                        }
                    }
                }
                break;
            // Type 8003 runs the same show and hide rules as 8002.
            case 8003:
                for(WDImageView imageView: _imageViewList){
                    if(imageView.tag == button.textViewTag) {
                        if(imageView.animStatus == 1 && imageView.showBehaviorType == 8801) {
                            imageView.hideView();
                        } else if(imageView.animStatus == 1 && imageView.showBehaviorType == 8802) {

                        } else if(imageView.animStatus == 0) {
                            imageView.showView();
                        }
                    } else {
                        imageView.hideView();
                    }
                }
                for(WDGeneralTextView textView : _textViewList){
                    if(textView instanceof WDFadeableTextView) {
                        WDFadeableTextView textGroup = (WDFadeableTextView)textView;
                        if(textGroup.tag == button.textViewTag) {
                            if(textGroup.animStatus == 1 && textGroup.showBehaviorType == 8801) {
                                textGroup.hideView();
                            } else if(textGroup.animStatus == 1 && textGroup.showBehaviorType == 8802) {

                            } else if(textGroup.animStatus == 0) {
                                textGroup.showView();
                            }
                        } else {
                            textGroup.hideView();
                        }
                    }
                }
                break;
            case 8004:
                // The page is taken from the pressed button's targetPage.
                wdPageViewDelegate.changeToPage(button.targetPage);
                break;
            case 8006:
                wdPageViewDelegate.changeToPage(button.targetPage);
                break;
        }
    }

    /**
     * Returns images, every text view and every animation to their starting state; buttons are not
     * reset.
     */
    public void resetView() {
        for(WDImageView imageView : _imageViewList) {
            imageView.resetView();
        }
        for(WDGeneralTextView textGroup : _textViewList) {
            textGroup.resetView();
        }
        for(WDAnimationAbstract animation : _animationList){
            animation.resetAnimation();
        }
    }

    /**
     * Only animations restart; images and text keep their current visibility.
     */
    public void restartView() {
        for(WDAnimationAbstract animation : _animationList){
            animation.restartAnimation();
        }
    }

    /**
     * Only fadeable text views and images with animInitAction 1 are set to fade in when the page
     * appears; pannable text is skipped.
     */
    public void fadeInDefaultShowedView() {
        for(WDGeneralTextView textGroup : _textViewList) {
            if(textGroup instanceof WDFadeableTextView && textGroup.animInitAction == 1) {
                ((WDFadeableTextView) textGroup).setFadeInWhenPageAppear();
            }
        }
        for(WDImageView imageView : _imageViewList) {
            if(imageView.animInitAction == 1) {
                imageView.setFadeInWhenPageAppear();
            }
        }
    }

    /**
     * Each WDAnimation tagged like the panned text takes its panning visibility;
     * WDAnimatingImageView children are never affected by these callbacks.
     */
    @Override
    public void startPanStartAction(WDPannableTextView pannableTextGroup) {
        for(WDAnimationAbstract view: _animationList) {
            if(view instanceof WDAnimation) {
                WDAnimation animation = (WDAnimation) view;
                if(animation.tag == pannableTextGroup.tag) {
                    animation.setHidden(animation.hiddenWhenViewPanningValue);
                }
            }
        }
    }

    /**
     * The same tag match as the pan callback, using the value for when the text is fully shown.
     */
    @Override
    public void completeShowAction(WDPannableTextView pannableTextGroup) {
        for(WDAnimationAbstract view: _animationList) {
            if(view instanceof WDAnimation) {
                WDAnimation animation = (WDAnimation) view;
                if(animation.tag == pannableTextGroup.tag) {
                    animation.setHidden(animation.hiddenWhenViewShowValue);
                }
            }
        }
    }

    /**
     * Uses the value for when the pannable text has been hidden.
     */
    @Override
    public void completeHideAction(WDPannableTextView pannableTextGroup) {
        for(WDAnimationAbstract view : _animationList) {
            if(view instanceof WDAnimation) {
                WDAnimation animation = (WDAnimation) view;
                if(animation.tag == pannableTextGroup.tag) {
                    animation.setHidden(animation.hiddenWhenViewHideValue);
                }
            }
        }
    }
}
