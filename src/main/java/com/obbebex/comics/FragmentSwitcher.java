package com.obbebex.comics;

/**
 * Implemented by activities that host the online catalogue and swap its fragments.
 */
public interface FragmentSwitcher {
    void showFragment(BaseFragment fragment);
}
