/*
 * Runs one VPN-config load at a time. load sets the busy flag, shows the view's loading indicator
 * and passes itself to the model as the completion listener. The model later calls onSuccess or
 * onFail; each clears the flag, hides the indicator, then notifies the view or shows an error.
 */
package com.midatix.vpn.presenter;

import com.midatix.vpn.contract.LoadVpnConfigContract;
import com.midatix.vpn.model.LoadVpnConfigModelImpl;

public class LoadVpnConfigPresenterImpl implements LoadVpnConfigContract.Presenter, LoadVpnConfigContract.Model.OnLoadCompletedListener {
    private LoadVpnConfigContract.View view;
    private LoadVpnConfigContract.Model model;

    private boolean isLoading = false;

    public LoadVpnConfigPresenterImpl(LoadVpnConfigContract.View view) {
        this.view = view;
        this.model = new LoadVpnConfigModelImpl();
    }

    @Override
    public void load(String url, boolean force) {
        // A call made while a load is running is dropped, not queued.
        if (!isLoading) {
            if (view != null) {
                // The flag only turns on when a view exists, so with a null view repeated calls
                // each still reach the model.
                isLoading = true;
                view.showLoading(true);
            }
            if (model != null) {
                model.load(url, force, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the flag here lets a later load start even if the stopped model never calls
        // back.
        isLoading = false;
        if (model != null) {
            model.onStop();
        }
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public void onSuccess() {
        isLoading = false;
        if (view != null) {
            view.showLoading(false);
            view.onLoad();
        }
    }

    @Override
    public void onFail() {
        isLoading = false;
        if (view != null) {
            view.showLoading(false);
            view.showErrorMessage();
        }
    }
}
