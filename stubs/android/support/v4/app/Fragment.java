// Stand-in for the old support library's Fragment (com.android.support, not on Maven Central):
// Ion 2.2.1 has an Ion.with(android.support.v4.app.Fragment) overload, and javac needs the class
// to pick Ion.with(Context). Nothing creates one.
package android.support.v4.app;

public class Fragment {
}
