// Stand-in: the support-library Fragment that ARouter 1.5.2 and Glide 3.7.0 name in their
// overloads and instanceof checks. The app uses androidx, so nothing is ever one of these.
package android.support.v4.app;

public class Fragment {
}
