// Stand-in for Facebook App Events, whose SDK works only with the service's app id, client token
// and servers: it logs what it is given, each parameter with its type.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static AppEventsLogger newLogger(Context context) {
        // Ignores the context and returns a new logger on every call.
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, "logPurchase " + purchaseAmount + " " + currency + describe(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + valueToSum + describe(parameters));
    }

    private static String describe(Bundle parameters) {
        StringBuilder text = new StringBuilder();
        // Every key and value is read, so a null bundle or value throws here, whereas the Facebook
        // SDK accepts null parameters.
        for (String key : parameters.keySet()) {
            Object value = parameters.get(key);
            text.append(' ').append(key).append('=').append(value)
                    .append(" (").append(value.getClass().getSimpleName()).append(')');
        }
        return text.toString();
    }
}
