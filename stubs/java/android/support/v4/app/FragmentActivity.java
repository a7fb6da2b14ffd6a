package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity (com.android.support:support-v4, not
 * served as a jar). Glide 3.7.0 names it in its Glide.with overloads, which javac must resolve,
 * and in an instanceof check at run time. The app's screens are androidx activities, so none is
 * ever one of these.
 */
public class FragmentActivity extends Activity {
}
