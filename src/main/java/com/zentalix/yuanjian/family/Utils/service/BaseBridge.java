package com.zentalix.yuanjian.family.Utils.service;

public abstract class BaseBridge {
    protected BaseCallback callback;

    public void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes errCode to the current callback, which must already be set.
     */
    protected final void reportError(int errCode) {
        callback.onError(errCode);
    }
}
