/*
 * Base for tests that run the app against a StubServer started before each test and stopped after
 * it, with the app's ip_port setting pointed at its base URL. Requests run off the main thread,
 * and the replies they post to the main thread run only when its looper is idled. For that reason
 * waitFor alternates idling and sleeping until a condition holds. The other helpers find and click
 * views by their text, collect the texts shown, read the links of a served page and hand them to a
 * web view's client, and click a popup menu item through the window manager's view list.
 */
package com.zenvator.patient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AppConfig;
import server.StubServer;

/** Runs the app against the stand-in server, started in this JVM on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    /**
     * A new server is started for every test and stopped after it.
     */
    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        // Set before the test body runs, so activities built in the test already point at this
        // server.
        AppConfig.getInstance().putString("ip_port", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the requests run and their replies reach the main thread until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Runs at most 1500 rounds of 10 ms, about 15 seconds, before the final assertion reports
        // a timeout. The condition is checked before each round, so one that already holds costs
        // nothing.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            // Runs the replies already posted to the main thread, which are what make the
            // condition true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more, so a condition that became true during the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Waits until the latest request's loading dialog is gone, i.e. its reply was handled. */
    protected static void waitForReply() {
        // Having no dialog at all also counts as done, so a request without a loading dialog does
        // not hold up the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clicks the view that shows this text, or its nearest clickable parent. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        // Climbs to the nearest clickable ancestor, so a label inside a clickable row clicks the
        // row.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted to the main thread before the caller looks at the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first and returns the first match, so with duplicate texts the earliest in
     * child order wins. The whole shown text must equal the given one.
     */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text the views show, in order, one per line. */
    protected static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view adds nothing and neither do its children, so a GONE or INVISIBLE parent
        // hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are skipped so they add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(shownText(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * The links of a page the server serves (path after the base URL): link text → href, made
     * absolute against the page, as the web view would hand them on.
     */
    protected Map<String, String> pageLinks(String path) {
        String pageUrl = server.baseUrl() + path;
        String html;
        try (InputStream in = new URL(pageUrl).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        Map<String, String> links = new LinkedHashMap<>();
        // Only anchors whose sole attribute is href and whose text holds no markup are found;
        // other links are ignored.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">([^<]*)</a>").matcher(html);
        while (m.find()) {
            // Only &amp; is decoded, so query separators come out as plain &.
            String href = m.group(1).replace("&amp;", "&");
            // Root-relative hrefs resolve against the page URL, keeping its scheme, host and port
            // and replacing the path and query. Other hrefs are kept as written. A duplicate link
            // text keeps its first position but takes the last href.
            links.put(m.group(2), href.startsWith("/") ? URI.create(pageUrl).resolve(href).toString() : href);
        }
        return links;
    }

    /** Hands a link to the web view's client as a tap on it would; true = the app handled it. */
    @SuppressWarnings("deprecation")
    protected static boolean tapLink(WebView webView, String url) {
        // Calls the deprecated String overload, the one that receives the URL directly; the
        // returned flag is what the caller asserts on.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** Clicks the item of the menu (a PopupWindow) shown last. */
    protected static void clickMenuItem(String text) {
        // Reads the window manager's private list of root views by reflection and takes the last
        // one added as the popup shown last.
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        clickText(windows.get(windows.size() - 1), text);
    }
}
