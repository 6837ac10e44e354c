package br.com.velmerel.promisebox.application;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this in place of PromiseBoxApplication. The Facebook SDK binds the advertising
 * id service, which Robolectric would connect with a null binder: that bind is refused here.
 */
public class TestPromiseBoxApplication extends PromiseBoxApplication {
    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
