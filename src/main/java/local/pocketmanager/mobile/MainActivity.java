/*
 * Hosts one WebView that runs the bundled index.html with JavaScript, DOM storage and file
 * access on, and keeps static storage-permission helpers that Chrome calls from page prompts.
 * onCreate must run first because it sets act, which perm and ask dereference. Chrome stores the
 * file-chooser callback in cb, and onActivityResult here completes it.
 */
package local.pocketmanager.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MainActivity extends Activity {
    public static MainActivity act;
    public static ValueCallback<Uri[]> cb;
    public static boolean perm() {
        // On API 30 and later the all-files-access grant decides the answer, and older versions
        // check READ_EXTERNAL_STORAGE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return Environment.isExternalStorageManager();
        return act.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    public static void ask() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent i = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:local.pocketmanager.mobile"));
            // Falls back to the general all-files-access settings screen when no activity handles
            // the per-app screen.
            if (i.resolveActivity(act.getPackageManager()) == null) i = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            act.startActivity(i);
        } else act.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
    @Override protected void onActivityResult(int rc, int rs, Intent d) {
        super.onActivityResult(rc, rs, d);
        // Every result, including a cancel, is parsed and delivered, and cb is cleared so that a
        // later chooser never answers a used callback.
        if (cb != null) { cb.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(rs, d)); cb = null; }
    }
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); act = this;
        WebView w = new WebView(this);
        WebSettings s = w.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setAllowFileAccess(true);
        s.setAllowFileAccessFromFileURLs(false);
        s.setAllowUniversalAccessFromFileURLs(false);
        s.setMediaPlaybackRequiresUserGesture(false);
        s.setTextZoom(100);
        w.setWebChromeClient(new Chrome());
        w.loadUrl("file:///android_asset/index.html");
        setContentView(w);
    }
}
