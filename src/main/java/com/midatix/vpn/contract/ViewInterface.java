package com.midatix.vpn.contract;

/**
 * MVP Architecture.
 * interface to define the common contract used by all views.
 */
public interface ViewInterface {
    void showLoading(boolean flag);

    /**
     * Takes no argument, so each view chooses its own error text.
     */
    void showErrorMessage();
}
