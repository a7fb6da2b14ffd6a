// Stand-in: the support-library type named by ARouter's Postcard.withOptionsCompat (unused here).
package android.support.v4.app;

public class ActivityOptionsCompat {
}
