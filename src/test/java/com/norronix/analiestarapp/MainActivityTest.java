/*
 * Robolectric tests that launch MainActivity and drive it the way a user or the page would:
 * toolbar clicks, popup menu picks, touch flings, WebView client callbacks and a real HTTP call to
 * AjaxAppStub. The checks read the page the WebView loaded, its colours, its user agent, the last
 * script it evaluated and the stored preferences. MainActivity keeps its state in static fields,
 * so each test resets some of them first and reads MainActivity.browser only after a launch. The
 * helpers idle the main looper after each click, so popups, posted results and animations have run
 * before anything is checked.
 */
package com.norronix.analiestarapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import ajaxapp.AjaxAppStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Desktop mode is recognised only by this fragment in the user agent string, in both
     * directions.
     */
    private static final String DESKTOP_AGENT = "(X11; Linux x86_64)";

    /**
     * The static fields live on the class, not on an activity, so a desktop mode, update flag or
     * callback set by one test could leak into the next.
     */
    @Before
    public void resetStatics() {
        MainActivity.desktopMode = 0;
        MainActivity.newVersion = 0;
        MainActivity.customViewCallback = null;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * the WebView has been given its first page.
     */
    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the static field at each call, so after a second launch it follows the WebView of the
     * newest activity.
     */
    private static ShadowWebView browser() {
        return shadowOf(MainActivity.browser);
    }

    /**
     * This must be the preferences file MainActivity uses: tests seed it before launch and read it
     * after a switch.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("analiestar-app-data", Context.MODE_PRIVATE);
    }

    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * Runs the main looper's queued tasks, including those delayed up to one second, such as
     * showing a popup, an AsyncTask's onPostExecute or a toolbar animation.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Clicks a toolbar item and returns the list of the popup menu it opens. */
    private static ListView openPopup(MainActivity activity, int toolbarItem) {
        activity.findViewById(toolbarItem).performClick();
        idle();
        // The latest popup is the one just opened by the click; its content view is the ListView
        // whose adapter holds the menu's MenuItems.
        return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Returns -1 when the menu has no item with that id, which the version test uses to mean that
     * Update is hidden.
     */
    private static int position(ListView list, int itemId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private static void pick(MainActivity activity, int toolbarItem, int popupItem) {
        ListView list = openPopup(activity, toolbarItem);
        int i = position(list, popupItem);
        // No row view is passed; the click listener needs only the position and the row id.
        list.performItemClick(null, i, list.getItemIdAtPosition(i));
        idle();
    }

    private static int toolbarColor(MainActivity activity) {
        // The cast holds only while the toolbar background is a plain colour.
        return ((ColorDrawable) activity.toolbar.getBackground()).getColor();
    }

    @Test
    public void launchOpensStartPageInPinkAndMobileMode() {
        MainActivity activity = launch();
        // With nothing stored, the start page, the pink theme and mobile mode are the defaults.
        assertEquals("https://cam-site.example/livecam?p=1", browser().getLastLoadedUrl());
        assertEquals(color(R.color.pink_dark), toolbarColor(activity));
        assertEquals(color(R.color.pink_light), browser().getBackgroundColor());
        assertFalse(MainActivity.browser.getSettings().getUserAgentString().contains(DESKTOP_AGENT));
    }

    @Test
    public void launchRestoresStoredPageColoursAndDesktopMode() {
        // commit() writes at once, so the values are in place before onCreate reads them.
        prefs().edit().putString("lastpage", "https://cam-site.example/feed")
                .putInt("hexdark", color(R.color.blue_dark)).putInt("hexlight", color(R.color.blue_light))
                .putInt("desktopmode", 1).commit();
        MainActivity activity = launch();
        assertEquals("https://cam-site.example/feed", browser().getLastLoadedUrl());
        assertEquals(color(R.color.blue_dark), toolbarColor(activity));
        assertEquals(color(R.color.blue_light), activity.getWindow().getStatusBarColor());
        assertTrue(MainActivity.browser.getSettings().getUserAgentString().contains(DESKTOP_AGENT));
    }

    @Test
    public void versionCheckShowsUpdateOnlyWhenServerHasNewerVersion() throws Exception {
        MainActivity activity = launch();
        // Port 0 lets the system pick a free port, read back from the server's address below.
        HttpServer server = AjaxAppStub.start("1.10", 0);
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/ajaxapp.php");
            // a version the server cannot read gets an error status: nothing changes
            new ReceiveData(activity, "getversion", "one", "").execute(url).get(20, TimeUnit.SECONDS);
            // get() returns once doInBackground is done, but onPostExecute is posted to the main
            // looper, so idle() must run before the menu is checked.
            idle();
            assertEquals(-1, position(openPopup(activity, R.id.miCompose), R.id.mUpdate));

            // The stub compares 1.9 with 1.10 part by part: 1 equals 1, then 9 is less than 10, so
            // it answers "1" and Update shows.
            new ReceiveData(activity, "getversion", "1.9", "").execute(url).get(20, TimeUnit.SECONDS);
            idle();
            assertTrue(position(openPopup(activity, R.id.miCompose), R.id.mUpdate) >= 0);

            // Equal versions get "0", which sets newVersion back to 0 and hides Update again.
            new ReceiveData(activity, "getversion", "1.10", "").execute(url).get(20, TimeUnit.SECONDS);
            idle();
            assertEquals(-1, position(openPopup(activity, R.id.miCompose), R.id.mUpdate));
        } finally {
            // A delay of 0 frees the port at once, even if an exchange is still open.
            server.stop(0);
        }
    }

    @Test
    public void navigationMenuLoadsPickedPage() {
        MainActivity activity = launch();
        pick(activity, R.id.miCompose, R.id.mVideos);
        assertEquals("https://cam-site.example/videos", browser().getLastLoadedUrl());
    }

    @Test
    public void colourThemeIsAppliedAndComesBackAtNextLaunch() {
        MainActivity activity = launch();
        pick(activity, R.id.miStyle, R.id.mGreen);
        assertEquals(color(R.color.green_dark), toolbarColor(activity));
        assertEquals(color(R.color.green_light), browser().getBackgroundColor());
        assertEquals(color(R.color.green_light), activity.getWindow().getStatusBarColor());

        // A fresh launch reads the stored dark colour back into the toolbar.
        assertEquals(color(R.color.green_dark), toolbarColor(launch()));
    }

    @Test
    public void desktopSwitchIsStoredAndRewritesViewportOfLoadedPages() {
        MainActivity activity = launch();
        // Needed so that the loads that follow reach ourViewClient.onPageFinished, which stores
        // each page and, for menu loads, applies the mode again.
        browser().performSuccessfulPageLoadClientCallbacks();
        // mobile mode: a page loaded from the menu keeps its viewport
        pick(activity, R.id.miCompose, R.id.mHome);
        // In mobile mode no viewport script is run at all, so nothing has been evaluated yet.
        assertNull(browser().getLastEvaluatedJavascript());

        activity.findViewById(R.id.miDesktop).performClick();
        assertTrue(MainActivity.browser.getSettings().getUserAgentString().contains(DESKTOP_AGENT));
        // In portrait the desktop viewport is 790px wide; the landscape test expects 990px.
        assertTrue(browser().getLastEvaluatedJavascript().contains("width=790px"));
        // The first toolbar menu item shows the icon of the current mode.
        assertEquals(R.mipmap.ic_desktop, shadowOf(activity.toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());
        pick(activity, R.id.miCompose, R.id.mFeed);
        // The new page gets the desktop viewport again through onPageFinished.
        assertTrue(browser().getLastEvaluatedJavascript().contains("width=790px"));

        // Clearing the static makes the next launch take desktop mode from the stored
        // "desktopmode" value alone.
        MainActivity.desktopMode = 0;
        MainActivity next = launch();
        assertTrue(MainActivity.browser.getSettings().getUserAgentString().contains(DESKTOP_AGENT));
        // switching to mobile leaves the loaded page's viewport alone
        MainActivity.browser.evaluateJavascript("0", null);
        next.findViewById(R.id.miDesktop).performClick();
        assertEquals("0", browser().getLastEvaluatedJavascript());
        assertFalse(MainActivity.browser.getSettings().getUserAgentString().contains(DESKTOP_AGENT));
        assertEquals(R.mipmap.ic_mobile, shadowOf(next.toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId());
        // The default of 1 makes a missing key fail, so this proves that 0 was stored.
        assertEquals(0, prefs().getInt("desktopmode", 1));
    }

    @Test
    public void rotationInDesktopModeRewritesViewportWithoutRecreating() {
        // The controller is kept so that configuration changes can be sent to the same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.miDesktop).performClick();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance after the change means the activity handled the rotation itself and
        // was not recreated.
        assertSame(activity, controller.get());
        assertTrue(browser().getLastEvaluatedJavascript().contains("width=990px"));

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(browser().getLastEvaluatedJavascript().contains("width=790px"));
    }

    private static void touch(int action, long downTime, long time, float y) {
        // Metadata 0 and a fixed x of 200 keep each event a plain single-finger touch in the page.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 200, y, 0);
        MainActivity.browser.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Down, move and up span only 20 ms, fast enough for the gesture detector that CustomWebView
     * feeds to see a fling.
     */
    private static void fling(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, t, fromY);
        touch(MotionEvent.ACTION_MOVE, t, t + 10, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_UP, t, t + 20, toY);
        idle();
    }

    @Test
    public void toolbarHidesOnUpwardFlingAndComesBackOnDownwardOne() {
        MainActivity activity = launch();
        int height = activity.toolbar.getHeight();
        assertTrue(height > 0);

        // From 400 px below the toolbar's bottom up to half its height is an upward fling, after
        // which the toolbar should sit its full height above its place.
        fling(height + 400, height / 2);
        assertEquals(-height, activity.toolbar.getTranslationY(), 0.5);

        fling(height / 2, height + 400);
        assertEquals(0, activity.toolbar.getTranslationY(), 0.5);
    }

    @Test
    public void fileChooserHandsPickedItemToPage() {
        MainActivity activity = launch();
        WebChromeClient client = browser().getWebChromeClient();
        // The arrays let the lambdas record their answer; first starts non-null, so the null check
        // proves that the page was answered with null.
        Uri[][] first = { new Uri[0] };
        Uri[][] second = new Uri[1][];
        client.onShowFileChooser(MainActivity.browser, value -> first[0] = value, null);
        // Taking the started intent removes it, so the second chooser below is read fresh.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // a cancelled chooser answers the page with null at once
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled chooser must still answer, or the page could not open another chooser.
        assertNull(first[0]);
        client.onShowFileChooser(MainActivity.browser, value -> second[0] = value, null);

        Uri picked = Uri.parse("content://media/picked/1");
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // One picked item reaches the page as an array of one Uri.
        assertEquals(1, second[0].length);
        assertEquals(picked, second[0][0]);
    }

    @Test
    public void downloadIsHandedToViewingApp() {
        MainActivity activity = launch();
        String url = "https://cam-site.example/files/clip.mp4";
        browser().getDownloadListener().onDownloadStart(url, "agent", "attachment", "video/mp4", 10);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
    }

    /**
     * Records what the client does: getResources asks for camera and microphone, granted stays
     * null unless grant is called, and deny sets a flag.
     */
    private static class FakeRequest extends PermissionRequest {
        final Uri origin;
        String[] granted;
        boolean denied;

        FakeRequest(String origin) {
            this.origin = Uri.parse(origin);
        }

        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Test
    public void pagePermissionsGrantedOnlyToSiteOverHttps() {
        launch();
        WebChromeClient client = browser().getWebChromeClient();
        FakeRequest site = new FakeRequest("https://cam-site.example/");
        client.onPermissionRequest(site);
        // Both resources the request asked for are granted to the site over https.
        assertEquals(2, site.granted.length);

        // The same host over http and another host over https must both be denied, with nothing
        // granted.
        for (String other : new String[] {"http://cam-site.example/", "https://other.example/"}) {
            FakeRequest request = new FakeRequest(other);
            client.onPermissionRequest(request);
            assertTrue(request.denied);
            assertNull(request.granted);
        }
    }

    @Test
    public void fullScreenVideoShowsOverPageAndLeavesIt() {
        MainActivity activity = launch();
        WebChromeClient client = browser().getWebChromeClient();
        View video = new View(activity);
        boolean[] told = new boolean[1];
        // CustomViewCallback has one method, so a lambda stands in for it and records that the
        // page was told.
        client.onShowCustomView(video, () -> told[0] = true);
        assertSame(video, MainActivity.customViewContainer.getChildAt(0));
        assertEquals(View.VISIBLE, MainActivity.customViewContainer.getVisibility());
        assertEquals(View.GONE, MainActivity.browser.getVisibility());

        client.onHideCustomView();
        assertEquals(0, MainActivity.customViewContainer.getChildCount());
        assertEquals(View.GONE, MainActivity.customViewContainer.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.browser.getVisibility());
        // Leaving full screen must call onCustomViewHidden on the stored callback.
        assertTrue(told[0]);
    }

    @Test
    public void pageThatFinishedLoadingOpensAtNextLaunch() {
        MainActivity activity = launch();
        browser().performSuccessfulPageLoadClientCallbacks();
        pick(activity, R.id.miCompose, R.id.mRecords);
        launch();
        assertEquals("https://cam-site.example/records", browser().getLastLoadedUrl());
    }

    @Test
    public void historyIsKeptWhenActivityIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the shadow WebView keeps no history of its own loads: each page is pushed as loaded
        browser().pushEntryToHistory("https://cam-site.example/home");
        browser().pushEntryToHistory("https://cam-site.example/photos");
        // recreate() destroys the activity and builds a new one, whose WebView must still show the
        // last page and keep the back history.
        controller.recreate();
        assertEquals("https://cam-site.example/photos", MainActivity.browser.getUrl());
        assertTrue(MainActivity.browser.canGoBack());
    }
}
