/*
 * Hosts the bookshelf screen: a FragmentTabHost with a bookshelf tab and an about tab, a separate
 * language button, and a Handler that turns download and update events into progress dialogs and
 * toasts. onCreate gathers device data for UserData, initialises SettingsManager, then registers
 * with BookResourceManager and starts its resource list download. Progress arrives as messages on
 * activityHandler. Message 1009 reloads the shelf and sets isUpdateCheckingFinished, and
 * openBookView refuses to open a book until that flag is true. At most one progress dialog exists
 * at a time, held in progressDialog. Every dialog case dismisses the old one before creating a new
 * one.
 */
package com.galvara.writedance_core.BookShelf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.galvara.writedance.R;
import com.galvara.writedance_core.BookView.BookViewActivity;
import com.galvara.writedance_core.Helper.BitmapHelper;
import com.galvara.writedance_core.Helper.UserData;
import com.galvara.writedance_core.Singleton.BookResourceManager;
import com.galvara.writedance_core.Singleton.GaManager;
import com.galvara.writedance_core.Singleton.SettingsManager;

public class BookShelfActivity extends ActionBarActivity {
    /**
     * Tab order matters: index 0 is the bookshelf and index 1 is the about page. changeFragment,
     * reloadBookShelf and the layout code in onCreate all address tabs by these indices.
     */
    FragmentTabHost tabHost;
    private ProgressDialog progressDialog;
    /**
     * Gates openBookView. It starts false and becomes true on message 1009 or through
     * setUpdateCheckingFinished.
     */
    private boolean isUpdateCheckingFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the manifest's debuggable bit, so the flag follows the build type, not the
        // BuildConfig constant.
        SettingsManager.isDebug = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        // Runs before SettingsManager.init and before any layout, so UserData is filled before
        // anything can log with it.
        getDeviceData();
        setContentView(R.layout.activity_bookshelf);

        // Must run before the tabs are built, because every label below is read from
        // SettingsManager.props and every size from screenRatio.
        SettingsManager.getInstance().init(this);

        // Check if updated needed
        BookResourceManager.getInstance().setBookShelfActivity(this);
        // The manager is given this activity first so that it can report progress through
        // activityHandler, which handles the 1000-1009 codes.
        BookResourceManager.getInstance().downloadFileListsWithResourcesType("book_shelf_resources");

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        tabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

        FrameLayout tabContent = (FrameLayout) findViewById(R.id.tabcontent);
        tabContent.setBackgroundDrawable(new BitmapDrawable(BitmapHelper.readBitmap(this, R.drawable.pgb_bookshelf_bg)));

        // The bookshelf tab is added first, so it becomes tab 0 and the default tab.
        setupTab(BookShelfFragment.class, "bookshelf", SettingsManager.props.getProperty("cover.bottom.menu.bookshelf"), R.drawable.icon_tab_bookshelf);
        setupTab(AboutFragment.class, "about", SettingsManager.props.getProperty("cover.bottom.menu.about"), R.drawable.icon_tab_about);

        // Adjust position of tabs
        LinearLayout.LayoutParams bookshelfLP = new LinearLayout.LayoutParams((int)(70*SettingsManager.screenRatio), (int)(45*SettingsManager.screenRatio));
        bookshelfLP.setMargins( (int)(407*SettingsManager.screenRatio), (int)(-2*SettingsManager.screenRatio), 0, 0 );
        // getChildAt(0) and getChildAt(1) depend on the two setupTab calls having run in this
        // order.
        tabHost.getTabWidget().getChildAt(0).setLayoutParams(bookshelfLP);

        LinearLayout.LayoutParams aboutLP = new LinearLayout.LayoutParams((int)(70*SettingsManager.screenRatio), (int)(45*SettingsManager.screenRatio));
        aboutLP.setMargins( 0, (int)(-2*SettingsManager.screenRatio), 0, 0 );
        tabHost.getTabWidget().getChildAt(1).setLayoutParams(aboutLP);

        FrameLayout.LayoutParams languageLP = new FrameLayout.LayoutParams((int)(70*SettingsManager.screenRatio), (int)(45*SettingsManager.screenRatio));
        languageLP.setMargins( (int)(547*SettingsManager.screenRatio), (int)(-2*SettingsManager.screenRatio), 0, 0 );

        // The language button is part of the tab host layout but is not a tab. It opens a dialog
        // instead of switching fragments, so its icon and text are styled here by hand, matching
        // setupTab.
        RelativeLayout languageBtn = (RelativeLayout) tabHost.findViewById(R.id.language_btn);
        ImageView image = (ImageView) languageBtn.findViewById(R.id.icon);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)(19*SettingsManager.screenRatio), (int)(16*SettingsManager.screenRatio));
        layoutParams.setMargins((int)(25.5*SettingsManager.screenRatio), (int)(5*SettingsManager.screenRatio),0,0);
        image.setLayoutParams( layoutParams );

        image.setImageResource( R.drawable.icon_tab_language );

        TextView text = (TextView) languageBtn.findViewById(R.id.text);

        RelativeLayout.LayoutParams textLP = new RelativeLayout.LayoutParams((int)(70*SettingsManager.screenRatio), (int)(16*SettingsManager.screenRatio));
        textLP.setMargins((int)(-.5*SettingsManager.screenRatio), (int)(20*SettingsManager.screenRatio),0,0);
        text.setLayoutParams( textLP );

        text.setText( SettingsManager.props.getProperty("cover.bottom.menu.language" ) );
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*SettingsManager.screenRatio);

        languageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguageDialogFragment languageFragment = LanguageDialogFragment.newInstance();
                languageFragment.show(getSupportFragmentManager(), "dialog");
            }
        });

        languageBtn.setLayoutParams(languageLP);

        // Called for its side effect of setting up the GaManager singleton; onStart then uses
        // GaManager.getGaTracker().
        GaManager.getInstance(this);
    }

    public void setUpdateCheckingFinished(boolean flag) {
        isUpdateCheckingFinished = flag;
    }

    /**
     * Inflates custom_tab as the indicator view and gives its icon and label the same
     * screenRatio-scaled sizing used for the language button. A null iconId leaves the icon empty.
     * The tab name is the TabSpec tag.
     */
    private void setupTab(final Class<?> fragmentClass, final String name, final String label, final Integer iconId) {
        View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);

        if (fragmentClass == BookShelfFragment.class) {
            // Only the bookshelf tab's indicator gets id 0; the about tab keeps the id from the
            // inflated layout.
            tab.setId(0);
        }

        ImageView image = (ImageView) tab.findViewById(R.id.icon);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)(19*SettingsManager.screenRatio), (int)(16*SettingsManager.screenRatio));
        layoutParams.setMargins((int)(25.5*SettingsManager.screenRatio),(int)(5*SettingsManager.screenRatio),0,0);
        image.setLayoutParams( layoutParams );

        TextView text = (TextView) tab.findViewById(R.id.text);

        if (null != iconId) {
            image.setImageResource(iconId);
        }

        text.setText(label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12*SettingsManager.screenRatio);

        TabHost.TabSpec spec = tabHost.newTabSpec(name).setIndicator(tab);
        tabHost.addTab(spec, fragmentClass, null);
    }

    public void reloadBookShelf() {
        // Switching to tab 1 and back to tab 0 makes the tab host show the bookshelf fragment
        // again, so it is rebuilt with current data. The labels are then re-read from props, which
        // matters after a language change.
        tabHost.setCurrentTab(1);
        tabHost.setCurrentTab(0);
        TextView bookshelfText = (TextView) tabHost.getTabWidget().getChildAt(0).findViewById(R.id.text);
        bookshelfText.setText( SettingsManager.props.getProperty( "cover.bottom.menu.bookshelf" ) );
        TextView aboutText = (TextView) tabHost.getTabWidget().getChildAt(1).findViewById(R.id.text);
        aboutText.setText( SettingsManager.props.getProperty( "cover.bottom.menu.about" ) );
        TextView languageText = (TextView) tabHost.findViewById(R.id.language_btn).findViewById(R.id.text);
        languageText.setText( SettingsManager.props.getProperty( "cover.bottom.menu.language" ) );
    }

    public void changeFragment(int index) {
        // Clicking the indicator goes through the tab widget's normal click handling, just like a
        // user tap. An index outside 0-1 makes getChildAt return null.
        tabHost.getTabWidget().getChildAt(index).performClick();
    }

    public void openBookView(View view) {
        // Taps before update checking finishes are ignored silently.
        if (isUpdateCheckingFinished) {
            // Code 1008 shows the "loading book" spinner. BookViewActivity is started only if the
            // message was queued.
            Message msg = Message.obtain(activityHandler, 1008, 0, 0);
            if (activityHandler.sendMessage(msg)) {
                // This Handler is created on the UI thread, so the start is posted behind the 1008
                // message already queued. The spinner is therefore shown before the activity
                // switch begins.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setClass(BookShelfActivity.this, BookViewActivity.class);
                        startActivity(i);
                    }
                });
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause logs BACKGROUND and each onResume logs START, so the two calls pair up over
        // the activity's life.
        UserData.getInstance().logUserWithAction(UserData.BACKGROUND);
    }

    @Override
    public void onStart() {
        super.onStart();
        GaManager.getGaTracker().send(MapBuilder
                .createAppView()
                .set("&cd", GaManager.getBookShelfString())
                .build());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the "loading book" spinner left from openBookView when the user comes back from
        // BookViewActivity.
        dismissCurrentProgressDialog();
        UserData.getInstance().logUserWithAction(UserData.START);
    }

    public void getDeviceData() {
        TelephonyManager tManager = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
        UserData.getInstance().appKey = getApplicationContext().getPackageName();
        String androidId = android.provider.Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // getDeviceId is called twice. When it returns null, the Settings.Secure ANDROID_ID is
        // used instead.
        UserData.getInstance().deviceUUID = (tManager.getDeviceId() != null) ? (tManager.getDeviceId()) : androidId;

        try {
            UserData.getInstance().appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The timestamp is in whole seconds since the epoch, e.g. 1500000000123 ms gives
        // "1500000000".
        UserData.getInstance().timeStamp = String.valueOf(System.currentTimeMillis()/1000);
        String tempAppHash = UserData.getInstance().hashString( UserData.getInstance().deviceUUID + UserData.getInstance().timeStamp , UserData.getInstance().appKey );
        // Drops the first and last character of the hash string. A 34-character result becomes 32
        // characters, and the result must be at least 2 characters long, or substring throws.
        UserData.getInstance().apphash = tempAppHash.substring(1, tempAppHash.length()-1);
        UserData.getInstance().deviceHWVersion = UserData.getInstance().getDeviceHardwareVersion();
        UserData.getInstance().deviceOS = String.valueOf( UserData.OS_TYPE_ANDROID );
        UserData.getInstance().deviceToken = UserData.TEMP_DEVICE_TOKEN;
    }

    // Handle download progress dialog
    public Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The codes are sent by this class (1008) and by other code using this public handler.
            // arg1 and obj carry the maximum, the progress, the file name, the URL or the error
            // text, depending on the code.
            switch (msg.what) {
                case 1000: // download started
                    if (msg.obj != null && msg.obj instanceof String) {

                        // Comes from the sender's arg1. setMax uses this value, so later 1002
                        // progress values should be in the range 0..maxValue.
                        int maxValue = msg.arg1;  //The argument should be the largest value on the progress dialog's scale (0 is the minimum).
                        String fileName = (String) msg.obj;

                        String pdTitle = SettingsManager.props.getProperty("bookshelf.download.progress_dialog_title_downloading");
                        String pdMsg = SettingsManager.props.getProperty("bookshelf.download.progress_dialog_message_prefix_downloading");

                        pdMsg += " " + fileName;
                        // Replaces any existing dialog, so the field never holds a dialog that is
                        // still showing but no longer tracked.
                        dismissCurrentProgressDialog();

                        progressDialog = new ProgressDialog(BookShelfActivity.this);
                        progressDialog.setTitle(pdTitle);
                        progressDialog.setMessage(pdMsg);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(maxValue);
                        Message newMsg = Message.obtain(this, 1003);
                        // If the dialog is cancelled, the 1003 message comes back to this handler,
                        // which dismisses the dialog and shows the canceled toast.
                        progressDialog.setCancelMessage(newMsg);
                        // The determinate download dialog cannot be dismissed with the back
                        // button; it closes only through messages such as 1001, 1003 or 1005.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    }
                    break;
                case 1002: // download progress
                    // Progress messages that arrive after the dialog was dismissed are ignored.
                    // The title and message are refreshed each time, so the shown file name
                    // follows obj.
                    if (progressDialog != null) {
                        int currentProgress = msg.arg1;
                        progressDialog.setProgress(currentProgress);
                        String fileName = (String) msg.obj;

                        String pdTitle = SettingsManager.props.getProperty("bookshelf.download.progress_dialog_title_downloading");
                        String pdMsg = SettingsManager.props.getProperty("bookshelf.download.progress_dialog_message_prefix_downloading");
                        pdMsg += " " + fileName;

                        progressDialog.setTitle(pdTitle);
                        progressDialog.setMessage(pdMsg);
                    }
                    break;
                case 1001: // download finished
                    dismissCurrentProgressDialog();
                    displayMessage(SettingsManager.props.getProperty("bookshelf.download.user_message_download_complete"));
                    break;
                case 1003: // download canceled
                    dismissCurrentProgressDialog();
                    displayMessage(SettingsManager.props.getProperty("bookshelf.download.user_message_download_canceled"));
                    break;
                case 1004: // connecting to server
                    if (msg.obj != null && msg.obj instanceof String) {
                        String url = (String) msg.obj;
                        // URLs longer than 16 characters keep their first 15 and gain "...". A
                        // 40-character URL shows as 18 characters, and a 16-character one is left
                        // as is.
                        if( url.length() > 16 ) {
                            url = url.substring(0, 15) + "...";
                        }
                        String pdTitle = SettingsManager.props.getProperty("bookshelf.download.progress_dialog_title_connecting");
                        String pdMsg = SettingsManager.props.getProperty("bookshelf.download.progress_dialog_message_prefix_connecting");

                        pdMsg += " " + url;
                        dismissCurrentProgressDialog();

                        progressDialog = new ProgressDialog(BookShelfActivity.this);
                        progressDialog.setTitle(pdTitle);
                        progressDialog.setMessage(pdMsg);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setIndeterminate(true);
                        Message newMsg = Message.obtain(this, 1003);
                        progressDialog.setCancelMessage(newMsg);
                        // Unlike the other dialogs, this connecting spinner stays cancelable. Back
                        // cancels it, which routes 1003 and shows the canceled toast.
                        progressDialog.show();
                    }
                    break;
                case 1005: // error message
                    if (msg.obj != null && msg.obj instanceof String) {
                        String errorMessage = (String) msg.obj;
                        dismissCurrentProgressDialog();
                        displayMessage(errorMessage);
                    }
                    break;
                case 1006: // update checking started
                    // No title is set here, only a message built from the property plus "...".
                    String pdMsg = SettingsManager.props.getProperty("bookshelf.download.checkingupdate") + "...";
                    dismissCurrentProgressDialog();

                    progressDialog = new ProgressDialog(BookShelfActivity.this);
                    progressDialog.setMessage(pdMsg);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    Message newMsg = Message.obtain(this, 1003);
                    progressDialog.setCancelMessage(newMsg);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    break;
                case 1007: // update checking finished
                    dismissCurrentProgressDialog();
                    displayMessage(SettingsManager.props.getProperty("bookshelf.download.checkingcomplete"));
                    break;
                case 1008: // loading book
                    // Shown by openBookView just before BookViewActivity starts, and removed again
                    // in onResume.
                    String pdMsg2 = SettingsManager.props.getProperty("bookshelf.download.loadingbook") + "...";
                    dismissCurrentProgressDialog();

                    progressDialog = new ProgressDialog(BookShelfActivity.this);
                    progressDialog.setMessage(pdMsg2);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    Message newMsg2 = Message.obtain(this, 1003);
                    progressDialog.setCancelMessage(newMsg2);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    break;
                case 1009: // reload bookshelf
                    // Reloads first so that the shelf shows the checked resources before
                    // openBookView starts accepting taps.
                    reloadBookShelf();
                    isUpdateCheckingFinished = true;
                    break;
                default:
                    break;
            }
        }
    };

    public void dismissCurrentProgressDialog() {
        if (progressDialog != null) {
            // Hides the dialog, dismisses it, then clears the field, so a second call or a later
            // 1002 message does nothing.
            progressDialog.hide();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void displayMessage(String message) {
        // A missing property yields null from props.getProperty, and then no toast is shown.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
