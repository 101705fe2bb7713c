/*
 * Robolectric tests that launch MainActivity and check its WebView settings, its JavaScript prompt
 * bridge and its file chooser. Field initializers build a fresh activity for each test instance,
 * then fetch its WebView and that view's Chrome client. The helpers send "pm:" messages through
 * the client's onJsPrompt and return the reply string. The permission helper sets the app-op
 * before asking, and the ask test lowers SDK_INT by reflection to reach the older
 * runtime-permission path.
 */
package local.pocketmanager.mobile;

import static android.app.AppOpsManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Declaration order matters: w and c read from a, so a must be initialised first.
     */
    MainActivity a = launch();
    WebView w = (WebView) shadowOf(a).getContentView();
    Chrome c = (Chrome) shadowOf(w).getWebChromeClient();

    static MainActivity launch() {
        // Registered before the activity is built, so the directory exists when setup runs.
        ShadowEnvironment.addExternalDir("sdcard");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
    String prompt(String msg) {
        // The listener does nothing, so the reply is read back through getStringResult after the
        // activity confirms it.
        JsPromptResult r = new JsPromptResult(x -> {});
        assertTrue(c.onJsPrompt(w, null, msg, null, r));
        return r.getStringResult();
    }
    String perm(int mode) {
        // Sets the app-op for this app's uid; "pm:perm" then reports "1" when it is allowed and
        // "0" when it is ignored.
        a.getSystemService(AppOpsManager.class).setMode(OPSTR_MANAGE_EXTERNAL_STORAGE, a.getApplicationInfo().uid, a.getPackageName(), mode);
        return prompt("pm:perm");
    }
    Intent asked() {
        // Takes the started activity off the queue, so each call sees only its own launch.
        assertEquals("1", prompt("pm:ask"));
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Has no assertions; it only prints the loaded URL.
     */
    @Test public void start() { System.out.println(w.getUrl()); }
    @Test public void page() throws Exception {
        WebSettings s = w.getSettings();
        assertTrue(s.getJavaScriptEnabled() && !s.getAllowFileAccessFromFileURLs() && !s.getAllowUniversalAccessFromFileURLs());
        assertEquals("file:///android_asset/index.html", w.getUrl());
        String page = new String(a.getAssets().open("index.html").readAllBytes());
        assertTrue(page.contains("pm:perm") && page.contains("pm:ask") && page.contains("type=\"file\""));
    }
    @Test public void prompts() {
        assertEquals("1", perm(MODE_ALLOWED));
        assertEquals("0", perm(MODE_IGNORED));
        // A message without the bridge prefix returns false and leaves the result untouched, which
        // is why null is accepted here.
        assertFalse(c.onJsPrompt(w, null, "other", null, null));
    }
    @Test public void ask() {
        // While no screen resolves the per-package intent, the general all-files screen is opened
        // instead.
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, asked().getAction());
        Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + a.getPackageName()));
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(i, ShadowResolveInfo.newResolveInfo("S", "s"));
        // filterEquals compares action and data, here the package: URI.
        assertTrue(i.filterEquals(asked()));
        // API 29 is below 30, where all-files access first appeared, so asking falls back to a
        // READ_EXTERNAL_STORAGE request.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        asked();
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }
    @Test public void chooser() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        List<Uri[]> got = new ArrayList<>();
        Runnable choose = () -> c.onShowFileChooser(w, got::add, new WebChromeClient.FileChooserParams() {
            public Intent createIntent() { return pick; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        choose.run();
        var r = shadowOf(a).getNextStartedActivityForResult();
        assertSame(pick, r.intent);
        assertEquals(1, r.requestCode);
        // A second chooser call while one is pending gives the first callback null, so got becomes
        // [null, [u]] once the result arrives.
        choose.run();
        Uri u = Uri.parse("content://f");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(u));
        assertArrayEquals(new Object[]{null, new Uri[]{u}}, got.toArray());
        // The stored callback is cleared after the result is delivered.
        assertNull(MainActivity.cb);
    }
}
