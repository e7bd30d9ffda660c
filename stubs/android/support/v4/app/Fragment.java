// Stand-in for android.support.v4.app.Fragment of the old Android support library, named by
// ARouter 1.5.2 when it builds fragment routes; the app's fragments are androidx ones.
package android.support.v4.app;

import android.os.Bundle;

public class Fragment {
    private Bundle arguments;

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public Bundle getArguments() {
        return arguments;
    }
}
