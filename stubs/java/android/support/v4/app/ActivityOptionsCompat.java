// Stand-in: the support-library type named by ARouter's Postcard.withOptionsCompat (unused here).
package android.support.v4.app;

import android.os.Bundle;

public class ActivityOptionsCompat {
    public Bundle toBundle() {
        return null;
    }
}
