// Stand-in for the android.arch.lifecycle class that Maven Central does not serve
// (android.arch.lifecycle:viewmodel 1.1.1); only what the support 28.0.0 libraries use.
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

    private final HashMap<String, ViewModel> map = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel old = map.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return map.get(key);
    }

    /** Clears every stored ViewModel (calling its onCleared) and forgets them. */
    public final void clear() {
        for (ViewModel viewModel : map.values()) {
            viewModel.onCleared();
        }
        map.clear();
    }
}
