/*
 * Adds a cached MessageCallback view of the registered callback: setCallback clears the cache, and
 * getListener refills it on demand, returning null when the callback is missing or does not
 * implement MessageCallback.
 */
package com.zentalix.yuanjian.family.Utils.service;

public final class ServiceBridge extends BaseBridge {

    private MessageCallback listener;

    @Override
    public final void setCallback(BaseCallback callback) {
        super.setCallback(callback);
        listener = null;//将前一个listener清理
    }

    public final MessageCallback getListener() {
        //如果不存在listener，则从当前callback中获取
        if (listener == null) {
            listener = callback != null && callback instanceof MessageCallback ? ((MessageCallback) callback) : null;
        }
        return listener;
    }
}
