// Stand-in: the support-library FragmentActivity named by Glide 3.7.0's with()/get() overloads.
// The app's screens are androidx activities, so Glide takes its Activity path for them.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
