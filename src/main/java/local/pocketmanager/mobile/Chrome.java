/*
 * Answers the page's JavaScript prompt() calls and file-input requests through MainActivity's
 * static members: pm:perm and pm:ask prompts get "1" or "0", other prompts fall back to the
 * default dialog, and file choosers park their callback for MainActivity to complete.
 */
package local.pocketmanager.mobile;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class Chrome extends WebChromeClient {
    @Override public boolean onJsPrompt(WebView view, String url, String msg, String def, JsPromptResult res) {
        String r;
        if (msg.equals("pm:perm")) r = MainActivity.perm() ? "1" : "0";
        else if (msg.equals("pm:ask")) { MainActivity.ask(); r = "1"; }
        else return false;
        res.confirm(r); return true;
    }
    @Override public boolean onShowFileChooser(WebView w, ValueCallback<Uri[]> cb, FileChooserParams p) {
        // An older pending callback is answered with null first so that each chooser callback gets
        // exactly one reply.
        if (MainActivity.cb != null) MainActivity.cb.onReceiveValue(null);
        MainActivity.cb = cb;
        MainActivity.act.startActivityForResult(p.createIntent(), 1);
        return true;
    }
}
