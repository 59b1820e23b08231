/*
 * Stands in for the Tapjoy SDK's TapjoyViewNotifier. A plain stand-in written from the app's callers:
 * the callbacks for an offer view opening and closing (the stand-in SDK never opens one).
 */
package com.tapjoy;

public interface TapjoyViewNotifier {

    void viewWillOpen(int viewType);

    void viewDidOpen(int viewType);

    void viewWillClose(int viewType);

    void viewDidClose(int viewType);
}
