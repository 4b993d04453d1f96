/*
 * Lets a host show a fragment, optionally adding it to the back stack.
 */
package app.scan.list;

import androidx.fragment.app.Fragment;

public interface FragmentNavigator {
    void showFragment(Fragment fragment, boolean addToBackStack);
}
