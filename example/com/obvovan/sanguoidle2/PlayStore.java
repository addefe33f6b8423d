// Stand-in for the Play Store app, the host that answers the install referrer on a phone and
// that Robolectric lacks: it installs itself as com.android.vending with the referrer service
// that the Play Install Referrer library binds to, answering the referrer it is given.
package com.obvovan.sanguoidle2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

public class PlayStore {
    /**
     * The referrer library looks for this package and service class.
     */
    private static final ComponentName REFERRER_SERVICE = new ComponentName("com.android.vending",
            "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    public static void install(String referrer) {
        // install must run after Robolectric has made the application and before AppActivity binds
        // to the service, as in Example and StartedApp.
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = REFERRER_SERVICE.getPackageName();
        // The referrer library binds only to a Play Store at this version or newer.
        store.versionCode = 80837300;
        // The installed package, the registered service and the bind action's intent filter
        // together let the library's bind intent resolve to this service.
        packageManager.installPackage(store);
        packageManager.addServiceIfNotPresent(REFERRER_SERVICE);
        packageManager.addIntentFilterForService(REFERRER_SERVICE,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // As on a phone, unbinding does not report the service as disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Every bind to this component receives the stub below; c ignores its request and returns
        // a Bundle holding only the given referrer under install_referrer.
        shadowOf(app).setComponentNameAndServiceForBindService(REFERRER_SERVICE, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                return details;
            }
        });
    }
}
