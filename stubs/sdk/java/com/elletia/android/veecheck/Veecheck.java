/*
 * Stands in for the Veecheck update checker library's Veecheck class. A plain stand-in written from
 * the app's callers: it answers the broadcast action that asks for update checks to be rescheduled.
 */
package com.elletia.android.veecheck;

import android.content.Context;

public class Veecheck {

    private Veecheck() {
    }

    public static String getRescheduleAction(Context context) {
        return context.getPackageName() + ".VEECHECK_RESCHEDULE_CHECKS";
    }
}
