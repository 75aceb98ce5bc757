// Stand-in for the old support library's FragmentActivity (com.android.support, not on Maven
// Central): Ion 2.2.1's with(android.support.v4.app.Fragment) returns through it, and the class
// verifier needs it to load Ion. Nothing creates one.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
