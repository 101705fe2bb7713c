/* Stand-in for the system WebView's FileChooserParams.parseResult, which the host lacks. */
package local.pocketmanager.mobile;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.webkit.WebChromeClient;
import org.robolectric.annotation.*;

@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation protected static Uri[] parseResult(int rs, Intent d) {
        if (rs != Activity.RESULT_OK || d == null) return null;
        ClipData c = d.getClipData();
        if (c == null) return d.getData() == null ? null : new Uri[]{d.getData()};
        // This stub returns every ClipData item's URI, unlike the system WebView's parser, which
        // returns only the intent's data URI, or null.
        Uri[] u = new Uri[c.getItemCount()];
        for (int i = 0; i < u.length; i++) u[i] = c.getItemAt(i).getUri();
        return u;
    }
}
