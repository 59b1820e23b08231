/*
 * Stands in for the Tapjoy SDK's TapjoyEarnedPointsNotifier. A plain stand-in written from the app's
 * callers: the callback for earned points (the stand-in SDK never calls it).
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {

    void earnedTapPoints(int amount);
}
