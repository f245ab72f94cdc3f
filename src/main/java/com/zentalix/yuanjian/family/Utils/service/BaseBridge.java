package com.zentalix.yuanjian.family.Utils.service;

public abstract class BaseBridge {
    protected BaseCallback callback;

    public void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Passes errCode to the current callback; a screen that registers none ignores errors.
     */
    protected final void reportError(int errCode) {
        if (callback != null)
            callback.onError(errCode);
    }
}
