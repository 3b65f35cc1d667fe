/*
 * Builds a paged questionnaire from a plist dictionary and swaps it for a result screen once every
 * question has an answer. init scales its own frame, then builds the static images and text. For
 * each scrollable entry it builds one horizontal pager holding question buttons and number labels,
 * with a row of page buttons below it. It also builds result views that stay detached until
 * scoring. Each answer from WDQuestionButtonPressed goes into _answerList, which also limits how
 * far the pager and the page buttons may move. When no slot is -1, showAnswerScore turns the
 * counts of answer types 0, 1 and 2 into percentages, draws the pie chart and attaches the result
 * views for the leading type; tryAgainHandler reverses that swap and clears the answers.
 */
package com.galvara.writedance_core.BookView.InteractiveView;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.BookViewActivityDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDButtonDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDHorizontalScrollViewListener;
import com.galvara.writedance_core.BookView.InteractiveView.Delegate.WDQuestionButtonDelegate;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDButton.WDButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDImageView.WDImageView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDQuestionButton;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDScrollView.WDHorizontalScrollView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDGeneralTextView;
import com.galvara.writedance_core.BookView.InteractiveView.InteractiveElements.WDTextView.WDTextView;
import com.galvara.writedance_core.BookView.K;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.StaticHelper;
import com.galvara.writedance_core.Helper.TypefacesCacheHelper;
import com.galvara.writedance_core.Singleton.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as delegate for its page buttons, its question buttons and the scroll listener of its
 * pagers, so every state change passes through the three callbacks below.
 */
public class WDQuestionNaireView extends RelativeLayout implements
		WDButtonDelegate, WDHorizontalScrollViewListener,
		WDQuestionButtonDelegate {

	/**
	 * Static images, attached first in addAllSubViews so their child indices equal their list
	 * indices; tryAgainHandler relies on that to reinsert images tagged 30.
	 */
	ArrayList<WDImageView> _imageViewList = new ArrayList<WDImageView>();
	ArrayList<WDGeneralTextView> _textViewList = new ArrayList<WDGeneralTextView>();
	ArrayList<WDButton> _buttonList = new ArrayList<WDButton>();
	/**
	 * Only WDHorizontalScrollView instances are added here, and the navigation code scrolls only
	 * the first one.
	 */
	ArrayList<View> _scrollViewList = new ArrayList<View>();
	/**
	 * Built once during init and attached only by showAnswerScore; holds result images, text
	 * groups, buttons and the pie chart container in that order.
	 */
	ArrayList<View> _resultViewList = new ArrayList<View>();
	/**
	 * Question buttons of every pager in creation order; tag is the index within its own pager, so
	 * the buttons of question n have tags (n-1)*answerSelection up to n*answerSelection-1.
	 */
	ArrayList<WDQuestionButton> _questionButtonList = new ArrayList<WDQuestionButton>();
	/**
	 * Answer type 0, 1 or 2 mapped to its share of all answers in percent; cleared by
	 * tryAgainHandler.
	 */
	HashMap<Integer, Float> _resultPercentageDict = new HashMap<Integer, Float>();
	/**
	 * Scaled center_x, center_y and radius of the last pie chart entry; setUpPieChart unboxes
	 * these, so a result pie chart entry must exist before scoring.
	 */
	HashMap<String, Integer> _pieChartDataList = new HashMap<String, Integer>();
	/**
	 * Colour entries of every pie chart entry, each read for a type, a color and text_blocks for
	 * the slice label.
	 */
	ArrayList<NSDictionary> _pieChartColorDataList = new ArrayList<NSDictionary>();

	/**
	 * Container created for the last pie chart entry; setUpPieChart fills it and tryAgainHandler
	 * empties it.
	 */
	WDView pieChartView;
	/**
	 * One slot per question: -1 while unanswered, otherwise the answerType of the chosen button.
	 */
	ArrayList<Integer> _answerList;
	/**
	 * Number of answer buttons per question; tags are divided by it, so it must be positive
	 * whenever question buttons exist.
	 */
	int answerSelection;
	/**
	 * 1-based number of the first unanswered question, or 0 before the first answer and after
	 * tryAgainHandler; it caps both paging paths.
	 */
	int currentQuestion;
	int totalQuestion;
	/**
	 * Scaled page width used by the scroll clamp.
	 */
	int questionViewWidth;
	BookViewActivityDelegate bookViewActivityDelegate;

	/**
	 * Cached share image, reused by later shares until tryAgainHandler clears it.
	 */
	Uri screenshotUri = null;

	public WDQuestionNaireView(Context context) {
		super(context);
		// The hosting Context must implement BookViewActivityDelegate, or this cast throws
		// ClassCastException.
		bookViewActivityDelegate = (BookViewActivityDelegate) context;
	}

	/**
	 * Frame values arrive unscaled and are multiplied by screenRatio, e.g. width 768 at ratio 1.5
	 * gives 1152 pixels. All children are built before any is attached, so addAllSubViews sees
	 * complete lists.
	 */
	public void init(int x, int y, int width, int height,
			NSDictionary elementDict, String pageName) {
		LayoutParams layoutParams = new LayoutParams(
				(int) (width * SettingsManager.screenRatio),
				(int) (height * SettingsManager.screenRatio));

		layoutParams.leftMargin = (int) (x
				* SettingsManager.screenRatio);
		layoutParams.topMargin = (int) (y
				* SettingsManager.screenRatio);
		setLayoutParams(layoutParams);
		this.setUpAllElementByDict(elementDict, pageName);
		this.addAllSubViews();

	}

	private void setUpAllElementByDict(NSDictionary elementDict,
			String pageName) {
		NSArray imageViewDataList = (NSArray) elementDict
				.objectForKey("imageViewLists");
		NSArray scrollableDataList = (NSArray) elementDict
				.objectForKey("scrollableViewLists");
		NSArray textViewDataList = (NSArray) elementDict
				.objectForKey("textViewLists");

		NSDictionary resultViewDataList = (NSDictionary) elementDict
				.objectForKey("resultViewLists");

		// Read before the pagers are built, because setUpScrollableViews divides button tags by
		// it.
		answerSelection = StaticHelper.castNSStringToInt(elementDict
				.objectForKey("answer_selection"));

		setUpTextViews(textViewDataList, pageName);
		setUpImageViews(imageViewDataList, pageName);
		setUpScrollableViews(scrollableDataList, pageName);
		// Result views are built now but not attached; elementDict must contain resultViewLists,
		// since setUpResultViews reads from it without a null check.
		setUpResultViews(resultViewDataList, pageName);
	}

	// This only have horizontal scroll view only now.
	private void setUpScrollableViews(NSArray scrollableDataList,
			String pageName) {

		if (scrollableDataList != null) {
			for (int i = 0; i < scrollableDataList.count(); i++) {
				NSDictionary dataDict = (NSDictionary) scrollableDataList
						.objectAtIndex(i);

				int origin_x = StaticHelper.castNSStringToInt(dataDict
						.get("origin_x"));
				int origin_y = StaticHelper.castNSStringToInt(dataDict
						.get("origin_y"));
				int scrollView_size_width = StaticHelper.castNSStringToInt(dataDict
						.get("size_width"));
				int scrollView_size_height = StaticHelper.castNSStringToInt(dataDict
						.get("size_height"));
				int total_page = StaticHelper.castNSStringToInt(dataDict
						.get("total_page"));
				// Every pager overwrites this, so the clamp in onHorizontalScrollChanged uses the
				// last pager's width.
				questionViewWidth = (int) (scrollView_size_width * SettingsManager.screenRatio);
				NSDictionary setting = (NSDictionary) dataDict
						.get("paginationSetting");


				//This is pagination's image name
				String pagination_default_image = StaticHelper.castNSStringToString(setting
						.get("defaultImage"));
				String pagination_selected_image = StaticHelper.castNSStringToString(setting
						.get("selectedImage"));
				String pagination_highlighted_image = StaticHelper.castNSStringToString(setting
						.get("hightlightedImage"));
				String pagination_disabled_image = StaticHelper.castNSStringToString(setting
						.get("disabledImage"));

				//size
 				int pagination_dot_padding = StaticHelper.castNSStringToInt(setting
						.get("dot_padding"));
				int pagination_margin_top = StaticHelper.castNSStringToInt(setting
						.get("margin_top"));
				int pagination_margin_left = StaticHelper.castNSStringToInt(setting
						.get("margin_left"));
				int pagination_size_width = StaticHelper.castNSStringToInt(setting
						.get("size_width"));
				int pagination_size_height = StaticHelper.castNSStringToInt(setting
						.get("size_height"));

				NSDictionary questionLabelSetting = (NSDictionary) dataDict
						.get("questionLabelSetting");

				int questionLabel_margin_top = StaticHelper.castNSStringToInt(questionLabelSetting.get("margin_top"));
				int questionLabel_margin_left = StaticHelper.castNSStringToInt(questionLabelSetting.get("margin_left"));
				int questionLabel_size_width = StaticHelper.castNSStringToInt(questionLabelSetting.get("size_width"));
				int questionLabel_size_height = StaticHelper.castNSStringToInt(questionLabelSetting.get("size_height"));
				int questionLabel_font_size = StaticHelper.castNSStringToInt(questionLabelSetting.get("font_size"));
				String questionLabelFontName = StaticHelper.castNSStringToString((questionLabelSetting
						.get("font_name")));
				String questionLabelDefaultImage = StaticHelper.castNSStringToString(questionLabelSetting.get("defaultImage"));
				int questionLabelColor = StaticHelper.castNSStringToRGBColor((questionLabelSetting.get("default_text_color")));


				NSDictionary viewsList = (NSDictionary) dataDict
						.get("viewsList");

				NSArray imageViewList = (NSArray) viewsList.get("imageViewLists");
				NSArray textViewList = (NSArray) viewsList.get("textViewLists");
				NSArray buttonViewList = (NSArray) viewsList.get("bottonLists");
				// A pager is built only when viewsList has at least one key; paginationSetting,
				// questionLabelSetting and viewsList above are read regardless and must be
				// present.
				if (viewsList.count() > 0) {

					WDHorizontalScrollView scrollView = new WDHorizontalScrollView(
							getContext());
					scrollView.init(origin_x, origin_y, scrollView_size_width,
							scrollView_size_height);
					scrollView.totalPage = total_page;
					scrollView.setPagingEnabled();
					scrollView.setScrollViewListener(this);
					// Content is total_page pages wide, e.g. a 600-wide pager with 4 pages gets
					// 2400.
					scrollView.setContentSize(scrollView_size_width
							* total_page, scrollView_size_height);
					// The handlers below move pages with smoothScrollTo, and
					// onHorizontalScrollChanged clamps any position past the current question.
					scrollView.scrollable = false;
					_scrollViewList.add(scrollView);

					if (imageViewList != null) {
						for (int j = 0; j < imageViewList.count(); j++) {
							NSDictionary listData = (NSDictionary) imageViewList
									.objectAtIndex(j);
							String image_name = listData.objectForKey("image_name")
									.toString();
							int page = StaticHelper.castNSStringToInt(
									listData.get("page"));
							int image_size_width = StaticHelper.castNSStringToInt(
									listData.get("size_width"));
							int image_size_height = StaticHelper.castNSStringToInt(
									listData.get("size_height"));
							int image_margin_top = StaticHelper.castNSStringToInt(
									listData.get("margin_top"));
							int image_margin_left = StaticHelper.castNSStringToInt(
									listData.get("margin_left"));

							WDImageView imageView = new WDImageView(getContext());
							// Content x is the page start plus its margin, e.g. page 2 of a
							// 600-wide pager with margin 40 sits at 1240.
							imageView.init(
									(scrollView_size_width * page)
											+ image_margin_left,
									image_margin_top, image_size_width,
									image_size_height);
							imageView.setImageBitmap(BitmapHelper
									.readBitmapFromAssests(getContext(), pageName, image_name));
							scrollView.addContent(imageView);
						}

					}
					if (textViewList != null) {
						for (int j = 0; j < textViewList.count(); j++) {
							NSDictionary listData = (NSDictionary) textViewList
									.objectAtIndex(j);
							WDGeneralTextView textView = new WDGeneralTextView(
									getContext());

							String text_view_bg_image_name = listData
									.objectForKey("bg_image_name").toString();
							int page = StaticHelper.castNSStringToInt(
									listData.get("page"));
							int text_view_size_width = StaticHelper.castNSStringToInt(
									listData.get("size_width"));
							int text_view_size_height = StaticHelper.castNSStringToInt(
									listData.get("size_height"));
							int text_view_margin_top = StaticHelper.castNSStringToInt(
									listData.get("margin_top"));
							int text_view_margin_left = StaticHelper.castNSStringToInt(
									listData.get("margin_left"));

							textView.init(
									(scrollView_size_width * page)
											+ text_view_margin_left,
									text_view_margin_top, text_view_size_width,
									text_view_size_height);

							NSArray text_blocks = (NSArray) listData
									.objectForKey("text_blocks");
							textView.setUpContentsBlocks(text_blocks, pageName);
							textView.setBgImage(text_view_bg_image_name,
									pageName);
							scrollView.addContent(textView);

						}

					}

					if (buttonViewList != null) {

						for (int j = 0; j < buttonViewList.count(); j++) {
							NSDictionary btnDataList = (NSDictionary) buttonViewList
									.objectAtIndex(j);

							WDQuestionButton button = new WDQuestionButton(getContext());
							int page = StaticHelper.castNSStringToInt(
									btnDataList.get("page"));
							int button_view_margin_top = StaticHelper.castNSStringToInt(
									btnDataList.get("margin_top"));
							int button_view_margin_left = StaticHelper.castNSStringToInt(
									btnDataList.get("margin_left"));
							int button_view_size_width = StaticHelper.castNSStringToInt(
									btnDataList.get("size_width"));
							int button_view_size_height = StaticHelper.castNSStringToInt(
									btnDataList.get("size_height"));
							String btn_orgImageName = StaticHelper.castNSStringToString(
									btnDataList.get("defaultImage"));
							String btn_selectedImageName = StaticHelper.castNSStringToString(
									btnDataList.get("selectedImage"));
							String btn_highlighted_image = StaticHelper.castNSStringToString(
									btnDataList.get("hightlightedImage"));
							String btn_disabled_image = StaticHelper.castNSStringToString(
									btnDataList.get("disabledImage"));

							button.init((scrollView_size_width * page)
									+ button_view_margin_left,
									button_view_margin_top,
									button_view_size_width,
									button_view_size_height);

							button.setStateImages(pageName,
									btn_orgImageName,
									btn_selectedImageName,
									btn_highlighted_image,
									btn_disabled_image);

							NSArray text_blocks = (NSArray) btnDataList
									.objectForKey("text_blocks");

							// The index within this pager's list groups consecutive runs of
							// answerSelection buttons into one question.
							button.tag = j;
							button.delegate = this;
							button.setUpButtonInfoAndContents(text_blocks);
							button.setGravity(Gravity.LEFT
									| Gravity.CENTER_VERTICAL);

							_questionButtonList.add(button);
							scrollView.addContent(button);

						}
					}

					// Runs once per pager over every button gathered so far, sizing _answerList to
					// the total question count.
					setUpAnswerList();

					for (WDQuestionButton questionButton : _questionButtonList) {

						// Only the first button of each question (tags 0, 3, 6 when
						// answerSelection is 3) gets a number label.
						if (questionButton.tag % answerSelection == 0) {
							LayoutParams layoutParams = (LayoutParams) questionButton.getLayoutParams();

							// The label offsets are scaled here and added to the button's own
							// layout margins.
							int label_origin_x = (int) (layoutParams.leftMargin + (questionLabel_margin_left * SettingsManager.screenRatio));
							int label_origin_y = (int) (layoutParams.topMargin+ (questionLabel_margin_top * SettingsManager.screenRatio));

							WDImageView imageView = new WDImageView(getContext());
							imageView.init(label_origin_x,
										   label_origin_y,
										   (int)(questionLabel_size_width * SettingsManager.screenRatio),
										   (int)(questionLabel_size_height * SettingsManager.screenRatio), false);

							imageView.setImageBitmap(BitmapHelper.readBitmapFromAssests(getContext(), pageName, questionLabelDefaultImage));

							scrollView.addContent(imageView);

							// Question number from the tag, zero-padded to two digits: tag 6 with
							// answerSelection 3 gives 3, shown as 03, while 12 stays 12.
							int questionNo = (questionButton.tag / answerSelection) + 1;
							WDTextView textView = new WDTextView(getContext());
							textView.init(label_origin_x,
										  label_origin_y,
										  (int)(questionLabel_size_width * SettingsManager.screenRatio),
										  (int)(questionLabel_size_height * SettingsManager.screenRatio), false);

							if (questionNo < 10){
								textView.setText("0" + String.valueOf(questionNo));
							} else {
								textView.setText(String.valueOf(questionNo));
							}

							textView.setTextSize(questionLabel_font_size * SettingsManager.screenRatio);
							textView.setTypeface(TypefacesCacheHelper.get(getContext(), "fonts/" + questionLabelFontName +".otf"));
							textView.setTextColor(questionLabelColor);
							textView.setGravity(Gravity.CENTER);

							scrollView.addContent(textView);
						}
					}

					// One page button per page in a row below the pager: x is origin_x plus
					// margin_left plus j times (width + dot_padding), e.g. margin 10, width 20 and
					// padding 5 put j = 2 at origin_x + 60.
					for (int j = 0; j < total_page; j++) {
						WDButton button = new WDButton(getContext());
						button.init(
								origin_x
										+ pagination_margin_left
										+ ((j * (pagination_size_width + pagination_dot_padding))),
								origin_y + scrollView_size_height
										+ pagination_margin_top,
								pagination_size_width, pagination_size_height);

						// Held in scaled pixels so it can be compared directly with getScrollX in
						// onHorizontalScrollChanged and passed to smoothScrollTo.
						button.scrollViewContentOffset = (int) ((scrollView_size_width * j) * SettingsManager.screenRatio);
						button.setStateImages(pageName,
											  pagination_default_image,
											  pagination_selected_image,
											  pagination_highlighted_image,
											  pagination_disabled_image);

						button.textViewAction = 2;
						// scrollViewTag is the page index that WDButtonPressed compares with
						// currentQuestion. The handlers also use a button's position in
						// _buttonList as its answer index, so each page is expected to hold one
						// question.
						button.scrollViewTag = j;

						// The first page starts selected.
						if (j == 0) {
							button.setSelected(true);
						}

						button.delegate = this;
						_buttonList.add(button);
					}
				}
			}
		}
	}

	/**
	 * Integer division drops a partial group: 10 buttons with answerSelection 3 give 3 questions.
	 * When answerSelection is not positive, totalQuestion keeps its previous value. Rebuilding the
	 * list discards earlier answers; it is called only during setup.
	 */
	private void setUpAnswerList() {
		if (answerSelection > 0) {
			totalQuestion = _questionButtonList.size() / answerSelection;
		}

		_answerList = new ArrayList<Integer>(totalQuestion);

		for (int i=0 ;i < totalQuestion; i++) {
			_answerList.add(i, -1);
		}
	}


	/**
	 * Each of the four helpers skips its list when the key is absent, and the order of these calls
	 * fixes the drawing order once the result views are attached.
	 */
	private void setUpResultViews(NSDictionary elementDict, String pageName) {
		NSArray imageList = (NSArray) elementDict
				.objectForKey("imageViewLists");
		NSArray buttonList = (NSArray) elementDict
				.objectForKey("bottonLists");
		NSArray textViewList = (NSArray) elementDict
				.objectForKey("textViewLists");

		NSArray pieChartViewList = (NSArray) elementDict
				.objectForKey("resultPieChartList");
		setUpResultImageViews(imageList, pageName);
		setUpResultButtonViews(buttonList, pageName);
		setUpResultTextViews(textViewList, pageName);
		setUpResultPieChartsViews(pieChartViewList, pageName);

	}


	private void setUpResultPieChartsViews(NSArray pieChartViewList,
			String pageName) {

		if (pieChartViewList != null) {
			for (int i = 0; i < pieChartViewList.count(); i++) {
				NSDictionary dataDict = (NSDictionary) pieChartViewList
						.objectAtIndex(i);

				int size_width = StaticHelper.castNSStringToInt(dataDict
						.get("size_width"));
				int size_height = StaticHelper.castNSStringToInt(dataDict
						.get("size_height"));
				int margin_top = StaticHelper.castNSStringToInt(dataDict
						.get("margin_top"));
				int margin_left = StaticHelper.castNSStringToInt(dataDict
						.get("margin_left"));

				int center_x = (int) (StaticHelper.castNSStringToInt(dataDict
						.get("center_x")) * SettingsManager.screenRatio);
				int center_y = (int) (StaticHelper.castNSStringToInt(dataDict
						.get("center_y")) * SettingsManager.screenRatio);
				int radius = (int) (StaticHelper.castNSStringToInt(dataDict
						.get("radius")) * SettingsManager.screenRatio);

				// Centre and radius are scaled here, unlike size and margins, which are passed
				// unscaled to WDView.init; each entry overwrites the previous values.
				_pieChartDataList.put("center_x", center_x);
				_pieChartDataList.put("center_y", center_y);
				_pieChartDataList.put("radius", radius);

				NSArray colorList = (NSArray) dataDict
						.objectForKey("color_list");

				// color_list is required for every pie chart entry; colours of all entries
				// accumulate in one list.
				for (int j = 0; j < colorList.count(); j++) {
					NSDictionary dict = (NSDictionary) colorList
							.objectAtIndex(j);
					_pieChartColorDataList.add(dict);
				}


				pieChartView = new WDView(getContext());
				pieChartView.tag = StaticHelper.castNSStringToInt(dataDict
						.get("type"));

				pieChartView.init(margin_left, margin_top,
						size_width, size_height);

				_resultViewList.add(pieChartView);

			}

		}
	}

	private void setUpResultTextViews(NSArray textViewList, String pageName) {
		if (textViewList != null) {

			for (int i = 0; i < textViewList.count(); i++) {
				NSDictionary dataDict = (NSDictionary) textViewList.objectAtIndex(i);

				int size_width = StaticHelper.castNSStringToInt(dataDict
						.get("size_width"));
				int size_height = StaticHelper.castNSStringToInt(dataDict
						.get("size_height"));
				int margin_top = StaticHelper.castNSStringToInt(dataDict
						.get("margin_top"));
				int margin_left = StaticHelper.castNSStringToInt(dataDict
						.get("margin_left"));
				NSNumber result_type = (NSNumber) dataDict.get("type");

				NSArray text_blocks = (NSArray) dataDict
						.objectForKey("text_blocks");
				String bg_image_name = StaticHelper.castNSStringToString(dataDict
						.get("bg_image_name"));

				WDGeneralTextView textGroupView = new WDGeneralTextView(getContext());
				textGroupView.init(margin_left, margin_top,
						size_width, size_height);

				textGroupView.setBgImage(bg_image_name, pageName);
				textGroupView.setUpContentsBlocks(text_blocks, pageName);

				// Without a type key, resultType keeps the view's default.
				if (result_type != null) {
					textGroupView.resultType = result_type.intValue();
				}
				_resultViewList.add(textGroupView);
			}

		}

	}

	private void setUpResultButtonViews(NSArray buttonList, String pageName) {
		if (buttonList != null) {
			for (int i = 0; i < buttonList.count(); i++) {
				NSDictionary dataDict = (NSDictionary) buttonList
						.objectAtIndex(i);

				String default_image_name = StaticHelper.castNSStringToString(dataDict
						.get("defaultImage"));
				String selected_image_name = StaticHelper.castNSStringToString(dataDict
						.get("selectedImage"));
				int size_width = StaticHelper.castNSStringToInt(dataDict
						.get("size_width"));
				int size_height = StaticHelper.castNSStringToInt(dataDict
						.get("size_height"));
				int margin_top = StaticHelper.castNSStringToInt(dataDict
						.get("margin_top"));
				int margin_left = StaticHelper.castNSStringToInt(dataDict
						.get("margin_left"));

				WDButton button = new WDButton(getContext());


				button.init(margin_left, margin_top, size_width, size_height);

				button.setStateImages(pageName, default_image_name,
						selected_image_name, null, null);

				// A type of 0 leaves tag as WDButton set it; 10 wires the button to
				// tryAgainHandler and 40 to shareResultHandler, while any other non-zero value
				// only sets the tag.
				int type = StaticHelper.castNSStringToInt(dataDict.get("type"));
				if (type != 0) {
					button.tag = type;

					if (button.tag == 10) { // return button:
						// still questionNaire
						// mode
						button.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								tryAgainHandler();
							}

						});
					} else if (button.tag == 40) {
						button.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								shareResultHandler(v);

							}

						});

					}
				}

				// Every result button is attached on the result screen whatever its type.
				_resultViewList.add(button);
			}
		}
	}

	private void setUpResultImageViews(NSArray imageViewDataList,
			String pageName) {
		if (imageViewDataList != null) {

			for (int i = 0; i < imageViewDataList.count(); i++) {
				NSDictionary dataDict = (NSDictionary) imageViewDataList.objectAtIndex(i);

				int size_width = StaticHelper.castNSStringToInt(dataDict
						.get("size_width"));
				int size_height = StaticHelper.castNSStringToInt(dataDict
						.get("size_height"));
				int margin_top = StaticHelper.castNSStringToInt(dataDict
						.get("margin_top"));
				int margin_left = StaticHelper.castNSStringToInt(dataDict
						.get("margin_left"));
				NSNumber result_type = (NSNumber) dataDict.get("type");

				String image_name = StaticHelper.castNSStringToString(dataDict
						.get("image_name"));


				WDImageView imageView = new WDImageView(getContext());
				imageView.init(margin_left, margin_top, size_width,
						size_height);
				imageView.setImageBitmap(BitmapHelper.readBitmapFromAssests(getContext(), pageName, image_name));

				if (result_type != null ) {
					imageView.resultType = result_type.intValue();
				}

				_resultViewList.add(imageView);

			}

		}
	}

	/**
	 * Each text group configures itself from its own dictionary.
	 */
	private void setUpTextViews(NSArray textViewDataList, String pageName) {
		if (textViewDataList != null) {

			for (int i = 0; i < textViewDataList.count(); i++) {
				NSDictionary dataDict = (NSDictionary) textViewDataList
						.objectAtIndex(i);
				WDGeneralTextView textGroupView = new WDGeneralTextView(getContext());
				textGroupView.setUpView(dataDict, pageName);
				_textViewList.add(textGroupView);
			}

		}
	}

	private void setUpImageViews(NSArray imageViewDataList, String pageName) {
		if (imageViewDataList != null) {

			for (int i = 0; i < imageViewDataList.count(); i++) {
				NSDictionary dataDict = (NSDictionary) imageViewDataList
						.objectAtIndex(i);

				WDImageView imageView = new WDImageView(getContext());
				imageView.setUpView(dataDict, pageName, true);
				_imageViewList.add(imageView);

			}

		}
	}

	/**
	 * Attach order sets drawing order: images, then text, then pagers, then page buttons on top.
	 * Result views are not attached here.
	 */
	private void addAllSubViews() {

		for (WDImageView imageView : _imageViewList) {
			addView(imageView);
		}

		for (WDGeneralTextView textView : _textViewList) {
			addView(textView);
		}

		for (View scrollView : _scrollViewList) {
			addView(scrollView);
		}
		for (WDButton button : _buttonList) {
			addView(button);
		}
	}

	/**
	 * Page buttons beyond the first unanswered question are deselected and ignored: with
	 * currentQuestion 2, pages 0 and 1 respond and page 2 does not. Before any answer
	 * currentQuestion is 0, so no page button responds.
	 */
	@Override
	public void WDButtonPressed(WDButton button) {
		bookViewActivityDelegate.toggleTopNavigation(true);

		if (button.scrollViewTag + 1 > this.currentQuestion) {
			button.setSelected(false);
		} else {

			// Unanswered pages other than the pressed one lose selection and answered pages are
			// highlighted; the list index i doubles as the answer index.
			for (WDButton btn : _buttonList) {
				int i = _buttonList.indexOf(btn);
				Integer answerType = _answerList.get(i);
				if (answerType == -1) {
					if (btn.scrollViewTag != button.scrollViewTag) {
						btn.setSelected(false);
					}
				} else {
					btn.setHighlighted(true);
				}

			}

			button.setSelected(true);

			// only the first scroll view is scrolled
			for (int i = 0; i < _scrollViewList.size(); i++) {
				WDHorizontalScrollView scrollView = (WDHorizontalScrollView) _scrollViewList
						.get(i);
				// scrollViewContentOffset already holds scaled pixels, so it is passed unchanged.
				scrollView.smoothScrollTo(button.scrollViewContentOffset, 0);
				break;
			}
		}

	}

	/**
	 * Any scroll past the start of the current question's page snaps back: with currentQuestion 3
	 * and a 600-pixel page the limit is 1200.
	 */
	@Override
	public void onHorizontalScrollChanged(WDHorizontalScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		if (scrollView.getScrollX() > (questionViewWidth * (currentQuestion -1))){
			scrollView.scrollTo((currentQuestion -1)  * questionViewWidth, 0);
		}
		// The page button whose offset equals the scroll position is selected; the rest show
		// answered (highlighted) or plain. A position between pages matches no button.
		for (WDButton btn : this._buttonList) {
			if (scrollView.getScrollX() == btn.scrollViewContentOffset) {
				btn.setHighlighted(false);
				btn.setSelected(true);
			} else {
				int i = _buttonList.indexOf(btn);
				Integer answerType = _answerList.get(i);
				if (answerType == -1) {
					btn.setHighlighted(false);
					btn.setSelected(false);
				} else {
					btn.setSelected(false);
					btn.setHighlighted(true);
				}
			}
		}

	}


	/**
	 * Records an answer, updates currentQuestion and the page buttons, and either moves to the
	 * next page or shows the result.
	 */
	@Override
	public void WDQuestionButtonPressed(WDQuestionButton button) {


		bookViewActivityDelegate.toggleTopNavigation(true);

		// With answerSelection 3, tag 7 is question 3 and its group spans tags 6 to 8; the other
		// buttons in that range are deselected so a question keeps one choice.
		final int currQuestion = (button.tag / answerSelection ) + 1;


		for (WDQuestionButton btn : _questionButtonList) {
			if (button.tag != btn.tag && ( btn.tag >= answerSelection * currQuestion - answerSelection)  && btn.tag < answerSelection * currQuestion)
			{
				btn.setSelected(false);
			}
		}


		// Removing and then adding at the same index replaces the answer and keeps the list
		// length.
		_answerList.remove(currQuestion -1);
		_answerList.add(currQuestion -1, button.answerType);

		// The scan stops at the first unanswered slot and makes it currentQuestion, so answering
		// out of order lands on the earliest gap: answers [0, -1, 2, -1] give 2. Answered slots
		// highlight their page button.
		for (int i = 0; i < _answerList.size(); i++) {
			Integer answerType = _answerList.get(i);
			if (answerType == -1) {
				currentQuestion = i + 1;
				break;
			} else {
				final WDButton pageButton = _buttonList.get(i);
				pageButton.setHighlighted(true);

				// Reached only when every slot is filled, since an unanswered slot breaks the loop
				// first.
				if (i == _answerList.size() - 1) { // last question, get last
					// position of question
					pageButton.setHighlighted(true);
					showAnswerScore();
				}
			}
		}
		// currQuestion is 1-based, so as a 0-based index it names the next question's page button;
		// the last question has none.
		if (currQuestion < this.totalQuestion) {
			final WDButton pageButton = _buttonList.get(currQuestion);
			pageButton.setSelected(true);

			// only the first scroll view is scrolled
			for (int i = 0; i < _scrollViewList.size(); i++) {
				final WDHorizontalScrollView scrollView = (WDHorizontalScrollView) _scrollViewList
						.get(i);
				// new Handler() posts to the calling thread's Looper, so the scroll to the next
				// page starts 600 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollView.smoothScrollTo(pageButton.scrollViewContentOffset,0);
					}
				}, 600);
				break;

			}

		}

	}

	/**
	 * Answers other than 0, 1 and 2 count toward none, so the three shares can total less than
	 * 100: ten answers with five 0s, three 1s and two 2s give 50, 30 and 20. The list is non-empty
	 * here because this runs only from the last slot.
	 */
	private void showAnswerScore() {
		int V_score = 0;
		int A_score = 0;
		int K_score = 0;

		for (Integer answer : _answerList) {
			switch (answer) {
			case 0:
				V_score++;
				break;
			case 1:
				A_score++;
				break;
			case 2:
				K_score++;
				break;
			}
		}

		float V_percentage = (float) V_score / _answerList.size() * 100f;
		float A_percentage = (float) A_score / _answerList.size() * 100f;
		float K_percentage = (float) K_score / _answerList.size() * 100f;

		_resultPercentageDict.put(0, V_percentage);
		_resultPercentageDict.put(1, A_percentage);
		_resultPercentageDict.put(2, K_percentage);

		// The pie chart and its labels are built before the questionnaire views are detached.
		ArrayList<Integer> typeList = setUpPieChart();

		// Pagers, page buttons and static images with resultType 30 are detached; each must
		// currently have a parent, since getParent is used without a check.
		for (int i = 0; i < _scrollViewList.size(); i++) {
			View scrollView = _scrollViewList.get(i);
			((ViewGroup) scrollView.getParent()).removeView(scrollView);
		}
		for (WDButton btn : _buttonList) {
			((ViewGroup) btn.getParent()).removeView(btn);
		}
		for (WDImageView imageView : _imageViewList) {
			if (imageView.resultType == 30) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
		}

		// Result images and text groups appear only when their resultType is the leading type or
		// -1; every other result view, such as buttons and the chart container, is always
		// attached. typeList holds at most one key, so each view is added at most once.
		for (int i = 0; i < _resultViewList.size(); i++) {
			if (_resultViewList.get(i) instanceof WDImageView) {
				WDImageView view = (WDImageView) _resultViewList.get(i);

				for (int j = 0; j < typeList.size(); j++) {
					if (view.resultType == typeList.get(j) || view.resultType == -1) {
						addView(view);
					}
				}
			} else if (_resultViewList.get(i) instanceof WDGeneralTextView) {
				WDGeneralTextView view = (WDGeneralTextView) _resultViewList
						.get(i);
				for (int j = 0; j < typeList.size(); j++) {
					if (view.resultType == typeList.get(j) || view.resultType == -1) {
						addView(view);
					}
				}

			} else {
				View view = _resultViewList.get(i);
				addView(view);
			}
		}
	}

	/**
	 * Slices are built in the order StaticHelper returns the keys, by descending share; only the
	 * first key is returned as the leading type.
	 */
	public ArrayList<Integer> setUpPieChart() {
		ArrayList<Integer> resultKeyByDescending = StaticHelper.sortDescendingKeysByfloatValue(this._resultPercentageDict);
		ArrayList<Integer> maxPercentTypeList = new ArrayList<Integer>();
		ArrayList<View> textOnChart = new ArrayList<View>();

		int[] chartColors = new int[resultKeyByDescending.size()];
		float[] percentageList = new float[resultKeyByDescending.size()];
		float totalAngle;


		int center_x = _pieChartDataList.get("center_x");
		int center_y = _pieChartDataList.get("center_y");
		int radius = _pieChartDataList.get("radius");
		float lastAngle = 0f;
		for (int i = 0; i < resultKeyByDescending.size(); i++) {
			int key = resultKeyByDescending.get(i);
			float typePercentage = _resultPercentageDict.get(key);

			if (i == 0) {
				maxPercentTypeList.add(key);
			}
			float x0, y0;
			float startAngle;
			float endAngle;
			float alphaAngle;
			float thetaAngle;
			// Share to degrees: 25% gives 90.
			totalAngle = (float) (typePercentage / 100.0) * 360.0f;

			// The first slice is centred on 90 degrees: 30% (108 degrees) spans 36 to 144, and 70%
			// (252 degrees) spans 324 to 576, whose middle 450 is also 90. Later slices continue
			// from lastAngle.
			if (i == 0) {
				if (totalAngle <= 180) {
					startAngle = (180f - totalAngle) / 2.0f;
					endAngle = startAngle + totalAngle;
					lastAngle = endAngle;
				} else {
					startAngle = 360f - ((totalAngle - 180f) / 2.0f);
					endAngle = startAngle + totalAngle;
					lastAngle = endAngle;
				}
			} else {
				startAngle = lastAngle;
				endAngle = startAngle + totalAngle;
				lastAngle = endAngle;
			}
			// percentageList holds each slice's start angle rather than its share, and is passed
			// with the colours to WDPieChartView.
			percentageList[i] = startAngle;


			// alphaAngle is half the slice and thetaAngle is 360 minus the slice's middle; a slice
			// from 36 to 144 gives alpha 54 and theta 270.
			alphaAngle = totalAngle / 2.0f;
			thetaAngle = 360.0f - startAngle - alphaAngle;

			for (NSDictionary dictData : _pieChartColorDataList) {

				int colorKey = StaticHelper.castNSStringToInt(dictData
						.get("type"));

				// A colour entry whose type matches the key sets the slice colour; if none
				// matches, chartColors[i] stays 0.
				if (colorKey == key) {

					int color = StaticHelper.castNSStringToRGBColor(dictData
							.get("color"));

					chartColors[i] = color;

					// A 0% slice gets a colour but no label, since alpha 0 would make
					// sin(alpha)/(3·alpha) 0 divided by 0, and the loop then goes on to later
					// entries. Otherwise the distance 2r·sin(α)/(3α), with α in radians, is the
					// centroid of a circular sector. x0 subtracts that distance times cos(theta),
					// plus center_x, from 2r, and y0 adds that distance times sin(theta) to
					// center_y.
					if (typePercentage > 0) {

						// label position at the centroid of the slice
						x0 = radius * 2
								- (float) ((radius * 2)
										* (Math.sin(K
												.DEGREES_TO_RADIANS(alphaAngle)) / (3.0f
												* K.DEGREES_TO_RADIANS(alphaAngle))) * (Math
										.cos(K.DEGREES_TO_RADIANS(thetaAngle))) + center_x);
						y0 = (float) ((radius * 2)
								* (Math.sin(K.DEGREES_TO_RADIANS(alphaAngle)) / (3.0f * K
										.DEGREES_TO_RADIANS(alphaAngle)))
								* (Math.sin(K.DEGREES_TO_RADIANS(thetaAngle))) + center_y);

						NSArray textBlock = (NSArray) dictData
								.get("text_blocks");

						for (int j = 0; j < textBlock.count(); j++) {
							NSDictionary wordDict = (NSDictionary) textBlock.objectAtIndex(j);
							float font_size = Float.parseFloat(wordDict
									.get("font_size").toString());
							String font_name = wordDict
									.get("font_name").toString();
							int text_color = StaticHelper.castNSStringToRGBColor(wordDict
									.get("color"));

							// Label text is the content for the current language, a newline, and
							// the share to one decimal: 33.333 gives 33.3%.
							String text = String.format("%s\n%.1f%%", StaticHelper.castNSStringToString(
										wordDict.get("content_"
												+ SettingsManager.language)),
									typePercentage);

							WDTextView textView = new WDTextView(getContext());
							// The 100 by 50 box is shifted left by half its width and up by 20
							// from the computed point.
							textView.init((int) (x0 - 50.0f),
									(int) (y0 - 20.0f), 100, 50, false);
							textView.setText(text);
							textView.setGravity(Gravity.CENTER);
							textView.setTypeface(TypefacesCacheHelper.get(getContext(), "fonts/" + font_name + ".otf"));
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_size * SettingsManager.screenRatio);
							textView.setTextColor(text_color);
							textOnChart.add(textView);
						}

						// Only the first matching colour entry with a non-zero share is used.
						break;
					}
				}
			}
		}

		// The chart is added before the labels so the labels draw over it.
		pieChartView.addView(new WDPieChartView(getContext(),
				_pieChartDataList, percentageList, chartColors));

		for (View view : textOnChart) {
			pieChartView.addView(view);
		}

		return maxPercentTypeList;
	}


	/**
	 * The first share hides the pressed button, captures the region given by the scaled values 25,
	 * 0, 750 and 410, and shows the button again; later shares reuse the cached Uri.
	 */
	public void shareResultHandler(View pBtn) {
		setBackgroundColor(Color.WHITE);
		if (screenshotUri == null){
			pBtn.setVisibility(View.GONE);

			screenshotUri = StaticHelper.saveScreenShot(getContext(), this, (int)(25.0f * SettingsManager.screenRatio), 0, (int)(750.0f * SettingsManager.screenRatio), (int)(410.0f * SettingsManager.screenRatio));

			pBtn.setVisibility(View.VISIBLE);
		}

		// Sharing is prompted only when a Uri is available.
		if (screenshotUri != null) {
			bookViewActivityDelegate.promptShareIntent(screenshotUri);
		}
	}

	/**
	 * Returns to the first question with every answer cleared; _answerList is refilled to
	 * totalQuestion slots of -1, as setUpAnswerList made it.
	 */
	public void tryAgainHandler() {
		screenshotUri = null;
		_resultPercentageDict.clear();
		currentQuestion = 0;
		_answerList.clear();
		for (int i=0 ;i < totalQuestion; i++) {
			_answerList.add(i, -1);
		}

		// Only result views that are currently children are removed, since images and text of
		// other types were never attached.
		for (int i = 0; i < _resultViewList.size(); i++) {
			View view = _resultViewList.get(i);
			if (this.indexOfChild(view) >= 0) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		// The next result draws a new chart with new labels.
		pieChartView.removeAllViews();

		for (WDQuestionButton btn : _questionButtonList) {
			btn.setSelected(false);
		}


		// Views are re-added in the same order as addAllSubViews, pagers before page buttons, so
		// the buttons again draw above.
		for (int i = 0; i < _scrollViewList.size(); i++) {
			this.addView(_scrollViewList.get(i));
		}

		for (WDImageView imageView : _imageViewList) {
			if (imageView.resultType == 30) {
				// back at its place among the images, beneath the scroll views
				this.addView(imageView, _imageViewList.indexOf(imageView));
			}
		}
		for (WDButton btn : _buttonList) {
			addView(btn);
		}

		// Pagers return to page 0, matching currentQuestion 0.
		for (View view : _scrollViewList) {
			if (view instanceof WDHorizontalScrollView) {
				WDHorizontalScrollView scrollView = (WDHorizontalScrollView) view;
				scrollView.scrollTo(0, 0);
			}
		}
	}
}
