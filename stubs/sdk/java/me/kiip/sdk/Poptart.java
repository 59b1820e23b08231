/*
 * Stands in for the Kiip rewards SDK's Poptart (a reward to show). A plain stand-in written from the
 * app's callers: the stand-in Kiip never hands one out, and show() shows nothing.
 */
package me.kiip.sdk;

import android.content.Context;

public class Poptart {

    // The app calls show(ctx, true); the flag is ignored here.
    public void show(Context context, boolean flag) {
    }
}
