/*
 * Runs the app as one full-screen WebView under a toolbar, with the page's look and mode chosen
 * from saved preferences. onCreate sets up the WebView, its file chooser and permission handling,
 * restores the saved colours and desktop mode, and loads the last page. A one-shot layout listener
 * measures the toolbar, pushes the WebView below it, and sends the version check. The menus switch
 * desktop mode, open site sections through navWeb, or change colours. The public static fields
 * (browser, defaultPage, desktopMode, injectOnce, newVersion) outlive the activity and can be read
 * or written by other classes. Preferences all live in the "analiestar-app-data" file under
 * hexdark, hexlight, lastpage and desktopmode.
 */
package com.norronix.analiestarapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.net.MalformedURLException;
import java.net.URL;


public class MainActivity extends AppCompatActivity {

    /**
     * Static, so setDesktopMode and outside code can reach it; each onCreate replaces it with the
     * newly inflated view.
     */
    public static CustomWebView browser;
    public static FrameLayout customViewContainer;
    public static WebChromeClient.CustomViewCallback customViewCallback;
    private static final int FILECHOOSER_RESULTCODE   = 1;
    /**
     * Holds at most one pending file-chooser callback from the page, until onActivityResult
     * answers it.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    Toolbar toolbar;
    /**
     * While this stays 0 the Update entry of the compose popup is hidden; any other value shows
     * it.
     */
    public static int newVersion = 0;
    private Menu menu;
    private static Context mContext;
    /**
     * 1 means desktop user agent and viewport; any other value means the default mobile ones. It
     * is static, so a value set earlier in the same process also turns desktop mode on in
     * onCreate.
     */
    public static int desktopMode;
    /**
     * Viewport width in CSS pixels forced by setDesktopMode: 790 in portrait and 990 in landscape.
     */
    public static int pxw;
    public static String defaultPage = "", currentOrient="portrait", initialOrient="portrait";
    /**
     * Placeholder until the layout listener measures the real toolbar height. The fling detector
     * treats y values below it as the toolbar band.
     */
    int toolbarHeight = 400;
    public static double screenAspect = 1.0;
    int outerWidth = 0, outerHeight = 0;
    /**
     * Set to 10 before every page load started in this class.
     */
    public static int injectOnce = 0;
    private PermissionRequest pRequest;
    private static final int REQUEST_CODE_PERMISSIONS_CAMERA = 100;
    private static final int REQUEST_CODE_PERMISSIONS_AUDIO = 101;


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {

        if (requestCode == FILECHOOSER_RESULTCODE) {

            // With no pending callback there is nothing to answer, so the result is dropped.
            if (null == mUploadMessage)
                return;

            // A cancelled chooser, or one that returns no intent, answers the page with null.
            String dataString = intent == null || resultCode != RESULT_OK ? null : intent.getDataString();
            Uri[] dataUris = null;

            if (dataString != null) {
                // Only a single Uri is ever handed back, even if the picker could return several.
                dataUris = new Uri[] { Uri.parse(dataString) };
            }

            mUploadMessage.onReceiveValue(dataUris);
            // Cleared so that the next chooser request starts without a stale callback.
            mUploadMessage = null;
        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's history in the bundle so that onRestoreInstanceState can rebuild it
        // after recreation.
        browser.saveState(outState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        browser.restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            currentOrient = "landscape";
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentOrient = "portrait";
        }
        // The desktop viewport width depends on orientation, so the mode is reapplied with the new
        // currentOrient. In mobile mode this only resets the user agent again.
        if(desktopMode == 1) {
            setDesktopMode(browser,true);
        } else {
            setDesktopMode(browser,false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context
        mContext = getApplicationContext();
        // Forces light mode whatever the system setting, so the colours chosen in setTheme are
        // what the user sees.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_main);
        // toolbar
        toolbar = findViewById(R.id.toolMain);
        setSupportActionBar(toolbar);
        // video
        customViewContainer = findViewById(R.id.customViewContainer);
        // browser
        browser = findViewById(R.id.wvwMain);

        // The toolbar height is 0 until its first layout pass, so the sizing work waits for a pass
        // that reports a real height.
        ViewTreeObserver viewTreeObserver = toolbar.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int observeHeight = toolbar.getHeight();
                    if(observeHeight != 0) {
                        // Removed at once so that the margin setup and version request run once
                        // per onCreate, not on every layout.
                        toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            initialOrient = "landscape";
                        } else {
                            initialOrient = "portrait";
                        }
                        currentOrient = initialOrient;
                        toolbarHeight = observeHeight;
                        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                        // The WebView's top margin equals the toolbar height so the page starts
                        // below it. The hide and show animations later move this margin between 0
                        // and the toolbar height.
                        params.setMargins(0, toolbar.getHeight(), 0, 0);
                        browser.setLayoutParams(params);

                        // check for a newer app version
                        String versionName = getVersionName();
                        try {
                            URL url = new URL("https://cam-site.example/ajaxapp.php");
                            // Sends the versionName with the action "getversion".
                            new ReceiveData(MainActivity.this, "getversion", versionName, "").execute(url);
                        } catch (MalformedURLException ex) {
                            System.out.println("Exception caught MalformedURLException");
                        }
                    }
                }
            });
        }
        // browser settings
        browser.setBackgroundColor(0xFF2A1E27);
        //Cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Lets pages in this WebView set and read third-party cookies.
        cookieManager.setAcceptThirdPartyCookies(browser, true);
        WebSettings settings = browser.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort (true);
        settings.setDomStorageEnabled(true);
        // Media may start without a tap, so autoplaying video works.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        browser.setOverScrollMode(View.OVER_SCROLL_NEVER);
        browser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // Downloads go to whichever app handles ACTION_VIEW for the URL; the WebView
                // stores nothing itself. With no such app, the download is dropped.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        browser.setWebViewClient(new ourViewClient() {
        });

        // CustomeGestureDetector receives the fling events and uses them to hide or show the
        // toolbar.
        browser.setGestureDetector(new GestureDetector(mContext,new CustomeGestureDetector()));

        // custom chrome client
        browser.setWebChromeClient(new ourChromeClient() {
            public boolean onShowFileChooser(WebView webView,ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                // An earlier request still waiting is answered with null, so the page sees it as
                // cancelled before the new callback replaces it.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }

                mUploadMessage = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type is accepted, but only from providers that can open the content as
                // a stream.
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),  FILECHOOSER_RESULTCODE);

                // Returning true tells the WebView that the result will come later through
                // filePathCallback.
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                Uri origin = request.getOrigin();
                // All requested resources are granted only to an https origin on exactly this
                // host. For example, http on the same host, or any subdomain, is denied.
                if (origin != null && "https".equals(origin.getScheme()) && "cam-site.example".equals(origin.getHost())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });


        // color theme
        SharedPreferences aapd = getApplicationContext().getSharedPreferences("analiestar-app-data", Context.MODE_PRIVATE);
        int iDark = aapd.getInt("hexdark", 0);
        int iLight = aapd.getInt("hexlight", 0);
        // A stored 0 marks "unset", so both colours must be non-zero to be used. Otherwise the
        // pink pair applies without being saved.
        if(iDark != 0 && iLight != 0) {
            setTheme(iDark,iLight,false);
        } else {
            iDark = ContextCompat.getColor(mContext, R.color.pink_dark);
            iLight = ContextCompat.getColor(mContext, R.color.pink_light);
            setTheme(iDark, iLight, false);
        }
        // the page
        String lastPage = aapd.getString("lastpage", "");
        // With no stored last page, getString returns the same "" default, and the livecam page is
        // used.
        if(lastPage == "") {
            defaultPage = "https://cam-site.example/livecam?p=1";
        } else {
            defaultPage = lastPage;
        }
        // get desktop mode
        if(aapd.getInt("desktopmode", 0) != 1 && desktopMode != 1) {
            setDesktopMode(browser,false);
            browser.setInitialScale(0);
            desktopMode = 0;
        } else {
            setDesktopMode(browser,true);
            browser.setInitialScale(1);
            desktopMode = 1;
        }
        //load url
        if (savedInstanceState == null || !savedInstanceState.containsKey("date")) {
            injectOnce = 10;
            browser.loadUrl(defaultPage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that onOptionsItemSelected can change the icon of item 0, which shows the
        // current mode.
        this.menu = menu;
        if(desktopMode == 1) {
            // set desktop icon
            MenuItem dt = menu.getItem(0);
            dt.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_desktop));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        // Handle action bar item clicks here.
        switch (mi.getItemId()) {
            case R.id.miDesktop:
                MenuItem di = menu.getItem(0);
                // Flips between the two modes, updating the icon, user agent and initial scale
                // together. The new value is then saved asynchronously with apply.
                if(desktopMode == 1) {
                    // set mobile icon
                    di.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_mobile));
                    setDesktopMode(browser,false);
                    browser.setInitialScale(0);
                    desktopMode = 0;
                } else {
                    // set desktop icon
                    di.setIcon(ContextCompat.getDrawable(this, R.mipmap.ic_desktop));
                    setDesktopMode(browser,true);
                    browser.setInitialScale(1);
                    desktopMode = 1;
                }
                // set desktop mode preference
                SharedPreferences dmode = getApplicationContext().getSharedPreferences("analiestar-app-data", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = dmode.edit();
                edit.putInt("desktopmode", desktopMode);
                edit.apply();
                return true;
            case R.id.miCompose:
                // The popup is anchored to the toolbar button that was tapped.
                View compose_button = findViewById(R.id.miCompose);
                PopupMenu compose_popup = new PopupMenu(this, compose_button);
                MenuInflater ci = compose_popup.getMenuInflater();
                ci.inflate(R.menu.option_menu, compose_popup.getMenu());
                //hide Update
                if(newVersion == 0){
                    compose_popup.getMenu().findItem(R.id.mUpdate).setVisible(false);
                }
                // Implement a listener for menu item clicks
                compose_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem mi) {
                        // Every entry goes through navWeb, so injectOnce is reset before each
                        // load.
                        switch (mi.getItemId()) {
                            case R.id.mHome:
                                navWeb("https://cam-site.example/home");
                                return true;
                            case R.id.mFeed:
                                navWeb("https://cam-site.example/feed");
                                return true;
                            case R.id.mLinks:
                                navWeb("https://cam-site.example/links");
                                return true;
                            case R.id.mVideos:
                                navWeb("https://cam-site.example/videos");
                                return true;
                            case R.id.mRecords:
                                navWeb("https://cam-site.example/records");
                                return true;
                            case R.id.mPhotos:
                                navWeb("https://cam-site.example/photos");
                                return true;
                            case R.id.mSelfies:
                                navWeb("https://cam-site.example/selfies");
                                return true;
                            case R.id.mClips:
                                navWeb("https://cam-site.example/clips");
                                return true;
                            case R.id.mLivecam:
                                navWeb("https://cam-site.example/livecam?p=1");
                                return true;
                            case R.id.mLivetv:
                                navWeb("https://cam-site.example/livetv?p=1");
                                return true;
                            case R.id.mDualana:
                                navWeb("https://cam-site.example/dualana?p=1");
                                return true;
                            case R.id.mMembers:
                                navWeb("https://cam-site.example/members");
                                return true;
                            case R.id.mStore:
                                navWeb("https://cam-site.example/store");
                                return true;
                            case R.id.mChatonly:
                                navWeb("https://cam-site.example/onlychat.php");
                                return true;
                            case R.id.mMessages:
                                navWeb("https://cam-site.example/onlymessages.php");
                                return true;
                            case R.id.mUpdate:
                                navWeb("https://cam-site.example/apk");
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                compose_popup.show();
                return true;
            case R.id.miStyle:
                View style_button = findViewById(R.id.miStyle);
                PopupMenu style_popup = new PopupMenu(this, style_button);
                MenuInflater sti = style_popup.getMenuInflater();
                sti.inflate(R.menu.color_menu, style_popup.getMenu());
                // Implement a listener for menu item clicks
                style_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem mi) {
                        // Each colour choice is saved (savec true), so the next onCreate restores
                        // it instead of pink.
                        int iDark = 0;
                        int iLight = 0;
                        switch (mi.getItemId()) {
                            case R.id.mPink:
                                iDark = ContextCompat.getColor(mContext, R.color.pink_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.pink_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            case R.id.mGreen:
                                iDark = ContextCompat.getColor(mContext, R.color.green_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.green_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            case R.id.mYellow:
                                iDark = ContextCompat.getColor(mContext, R.color.yellow_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.yellow_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            case R.id.mCyan:
                                iDark = ContextCompat.getColor(mContext, R.color.cyan_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.cyan_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            case R.id.mPurple:
                                iDark = ContextCompat.getColor(mContext, R.color.purple_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.purple_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            case R.id.mBlue:
                                iDark = ContextCompat.getColor(mContext, R.color.blue_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.blue_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            case R.id.mRed:
                                iDark = ContextCompat.getColor(mContext, R.color.red_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.red_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            case R.id.mGrey:
                                iDark = ContextCompat.getColor(mContext, R.color.grey_dark);
                                iLight = ContextCompat.getColor(mContext, R.color.grey_light);
                                setTheme(iDark,iLight,true);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                style_popup.show();
                return true;
            default:
                    return false;
        }
    }

    /**
     * Returns versionName, or an empty string if the package lookup fails.
     */
    public String getVersionName() {
        // If the package lookup fails, the empty string is returned and is sent as the version in
        // the update check.
        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch ( PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    /**
     * Applies the light colour to the WebView background and the status bar, and the dark colour
     * to the toolbar; the title is always white_light. When savec is true, both colours are saved
     * under hexdark and hexlight.
     */
    public void setTheme(Integer darkHex, Integer litHex, Boolean savec) {
        //screen
        browser.setBackgroundColor(litHex);
        //actionbar
        toolbar.setBackgroundColor(darkHex);
        int titleColor = ContextCompat.getColor(mContext, R.color.white_light);
        toolbar.setTitleTextColor(titleColor);
        //statusbar
        Window window = this.getWindow();
        // draw the system bar background and clear FLAG_TRANSLUCENT_STATUS
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(litHex);
        if (savec) {
            SharedPreferences aapd = getApplicationContext().getSharedPreferences("analiestar-app-data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = aapd.edit();
            edit.putInt("hexdark", darkHex);
            edit.putInt("hexlight", litHex);
            edit.apply();
        }
    }

    // animate hide or show actionbar
    private void toolbarAnimateShow() {
        // Slides the toolbar back to its resting position and, over 500 ms, grows the WebView's
        // top margin back to the toolbar height.
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator());
        final int newTopMargin = toolbar.getHeight();

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) browser.getLayoutParams();
                // Each frame moves the margin by interpolatedTime times the distance still left.
                // The int field truncates the float result. For example, from 0 toward 150: t=0.3
                // gives 45, t=0.6 gives 45+63=108, and t=1.0 lands on 150.
                layoutParams.topMargin += (newTopMargin - layoutParams.topMargin) * interpolatedTime;
                browser.setLayoutParams(layoutParams);
            }
        };
        anim.setDuration(500);
        browser.startAnimation(anim);
    }
    /**
     * Moves the toolbar up by its own height and, over 500 ms, shrinks the WebView margin to 0 so
     * the page fills the space.
     */
    private void toolbarAnimateHide() {
        toolbar.animate()
                .translationY(0 - toolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator());

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) browser.getLayoutParams();
                layoutParams.topMargin += (0 - layoutParams.topMargin) * interpolatedTime;
                browser.setLayoutParams(layoutParams);
            }
        };
        anim.setDuration(500);
        browser.startAnimation(anim);
    }

    /**
     * Asks the system for the permission if it is denied; if it is already held, grants every
     * resource of the pending web request.
     */
    private void askForPermission(String origin, String permission, Integer requestCode) {

        if (getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{permission}, requestCode);
        } else {
            pRequest.grant(pRequest.getResources());
        }
    }

    /**
     * Turns vertical flings near the top into toolbar hide or show, and always returns false so
     * the WebView still scrolls.
     */
    private class CustomeGestureDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null, and multi-touch gestures such as pinch zoom are ignored.
            if(e1 == null || e2 == null) return false;
            if(e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            else {
                try {
                    // Fast horizontal swipes (more than 100 px and more than 800 px/s) are checked
                    // first, so they never move the toolbar.
                    if(e1.getX() - e2.getX() > 100  && Math.abs(velocityX) > 800) {
                        // horizontal swipe: ignored
                    } else if (e2.getX() - e1.getX() > 100  && Math.abs(velocityX) > 800) {
                        // horizontal swipe: ignored
                    } else if (e1.getY() - e2.getY() > 100 && e2.getY() < toolbarHeight) {
                        // An upward fling of more than 100 px that ends inside the toolbar band
                        // hides the toolbar. For example, with toolbarHeight 150, a fling from
                        // y=400 to y=100 hides it.
                        toolbarAnimateHide();
                        return false;
                    }
                    else if (e2.getY() - e1.getY() > 100 && e1.getY() < toolbarHeight) {
                        toolbarAnimateShow();
                    }
                } catch (Exception e) {

                }
                return false;
            }
        }
    }


    /**
     * Every navigation resets injectOnce to 10 before loading.
     */
    public void navWeb(String purl){
        injectOnce = 10;
        browser.loadUrl(purl);
    }
    /**
     * Returns the application context captured in onCreate; it is null until the first onCreate
     * has run.
     */
    public static Context getContext() {
        return mContext;
    }
    /**
     * Saves the page as lastpage, so the next launch opens it, and updates defaultPage. It relies
     * on getContext, so onCreate must have run first.
     */
    public static void setDefaultPage(String page) {
        SharedPreferences spn = getContext().getApplicationContext().getSharedPreferences("analiestar-app-data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = spn.edit();
        edit.putString("lastpage", page);
        edit.apply();
        defaultPage = page;
    }

    /**
     * Desktop mode swaps the first bracketed platform part of the user agent, for example "(Linux;
     * Android ...)", for "(X11; Linux x86_64)". It also turns on the wide viewport and overview
     * mode.
     */
    public void setDesktopMode(WebView webView, boolean enabled) {
        String newUserAgent = webView.getSettings().getUserAgentString();
        if (enabled) {
            try {
                String ua = webView.getSettings().getUserAgentString();
                // The part taken runs from the first "(" to the first ")" inclusive. If either is
                // missing, substring throws, the exception is caught, and the user agent stays
                // unchanged.
                String androidOSString = webView.getSettings().getUserAgentString().substring(ua.indexOf("("), ua.indexOf(")") + 1);
                newUserAgent = webView.getSettings().getUserAgentString().replace(androidOSString, "(X11; Linux x86_64)");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A null user agent makes the WebView go back to its built-in default.
            newUserAgent = null;
        }
        webView.getSettings().setUserAgentString(newUserAgent);
        webView.getSettings().setUseWideViewPort(enabled);
        webView.getSettings().setLoadWithOverviewMode(enabled);
        if(enabled) {
            pxw = 790;
            if (currentOrient == "landscape") {
                pxw = 990;
            }
            // Rewrites the page's viewport meta tag to width pxw with initial-scale equal to
            // clientWidth divided by pxw. For example, clientWidth 395 in portrait gives 395/790 =
            // 0.5. A page without such a tag makes the script fail there, and nothing changes.
            browser.evaluateJavascript("document.querySelector('meta[name=\"viewport\"]').setAttribute('content', 'width=" + pxw + "px, initial-scale=' + (document.documentElement.clientWidth / " + pxw + "));", null);
        }
    }
}
