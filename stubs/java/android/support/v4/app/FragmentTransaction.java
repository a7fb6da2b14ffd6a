// Stand-in: support-library type named by Glide 3.7.0 (never reached, see FragmentActivity).
package android.support.v4.app;

public abstract class FragmentTransaction {
}
