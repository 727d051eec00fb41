package com.midatix.vpn.contract;

/**
 * MVP Architecture.
 * This specifies the contract between the view and the presenter.
 */
public class LoadVpnConfigContract {
    public interface View extends ViewInterface {
        void onLoad();
    }

    public interface Presenter {
        boolean isLoading();

        void load(String url, boolean force);

        void onDestroy();
    }

    public interface Model {
        /**
         * Completion callbacks for Model.load; LoadVpnConfigModelImpl reports onSuccess even when
         * it falls back to built-in defaults.
         */
        interface OnLoadCompletedListener {
            void onSuccess();

            void onFail();
        }

        void load(String url, boolean force, OnLoadCompletedListener onLoadCompletedListener);

        void onStop();
    }
}
