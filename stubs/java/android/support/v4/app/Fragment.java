// Stand-in for the old support library's android.support.v4.app.Fragment (not served), named by
// Glide 3.7's Glide.with(Fragment) overload; nothing in the app extends it.
package android.support.v4.app;

public class Fragment {
}
