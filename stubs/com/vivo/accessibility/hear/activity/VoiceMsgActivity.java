// Stands in for the host accessibility app's text-only conversation screen
// (component com.vivo.accessibility/.hear.activity.VoiceMsgActivity). This app only names it as
// the target of the pinned launcher shortcut (ShortCutUtil) and of the small-window request.
package com.vivo.accessibility.hear.activity;

import android.app.Activity;

public class VoiceMsgActivity extends Activity {
}
