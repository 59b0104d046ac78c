// Stand-in for the android.arch.lifecycle class that Maven Central does not serve
// (android.arch.lifecycle:livedata-core 1.1.1); only what the support 28.0.0 libraries use.
package android.arch.lifecycle;

public interface Observer<T> {

    void onChanged(T t);
}
