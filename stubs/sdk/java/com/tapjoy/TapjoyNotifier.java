/*
 * Stands in for the Tapjoy SDK's TapjoyNotifier. A plain stand-in written from the app's callers:
 * the callback that answers the point balance.
 */
package com.tapjoy;

public interface TapjoyNotifier {

    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
