// Stand-in for the old support library's android.support.v4.app.FragmentActivity (not served),
// named by Glide 3.7's Glide.with(FragmentActivity) overload: javac needs it to pick the overload
// and Glide's instanceof checks load it. Nothing in the app extends it, so Glide takes its
// android.app.Activity path.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
