// Stand-in for the android.arch.lifecycle class that Maven Central does not serve
// (android.arch.lifecycle:viewmodel 1.1.1); only what the support 28.0.0 libraries use.
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called when the owning ViewModelStore is cleared or the model is replaced. */
    protected void onCleared() {
    }
}
