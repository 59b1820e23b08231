/*
 * Stands in for the Tapjoy SDK's TapjoySpendPointsNotifier. A plain stand-in written from the app's
 * callers: the callback that answers whether spending points worked.
 */
package com.tapjoy;

public interface TapjoySpendPointsNotifier {

    void getSpendPointsResponse(String currencyName, int pointsSpent);

    void getSpendPointsResponseFailed(String error);
}
