package android.support.v4.app;

/**
 * Stand-in for the support library's Fragment (com.android.support:support-v4, not served as a
 * jar). Glide 3.7.0 names it in its Glide.with overloads, which javac must resolve. The app's
 * fragments are androidx fragments, so none is ever one of these.
 */
public class Fragment {
}
