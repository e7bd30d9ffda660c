// Stand-in for android.support.v4.app.ActivityOptionsCompat of the old Android support library,
// named by ARouter 1.5.2's Postcard: page transition options as a bundle.
package android.support.v4.app;

import android.os.Bundle;

public class ActivityOptionsCompat {
    private final Bundle bundle;

    public ActivityOptionsCompat(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle toBundle() {
        return bundle;
    }
}
