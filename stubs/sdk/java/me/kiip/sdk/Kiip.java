/*
 * Stands in for the Kiip rewards SDK's Kiip class. A plain stand-in written from the app's callers:
 * no moment earns a reward, so saveMoment answers onFinished(this, null).
 */
package me.kiip.sdk;

public class Kiip {

    private static Kiip instance;

    public interface Callback {
        void onFinished(Kiip kiip, Poptart reward);

        void onFailed(Kiip kiip, Exception exception);
    }

    public interface OnContentListener {
        void onContent(Kiip kiip, String momentId, int quantity, String transactionId, String signature);
    }

    private Kiip() {
    }

    public static Kiip getInstance() {
        if (instance == null) {
            instance = new Kiip();
        }
        return instance;
    }

    public void saveMoment(String momentId, Callback callback) {
        callback.onFinished(this, null);
    }
}
