/*
 * Common base class for the app's activities; it adds nothing to Activity.
 */
package com.fsck.k9.activity;

import android.app.Activity;

public class K9Activity extends Activity {
}
