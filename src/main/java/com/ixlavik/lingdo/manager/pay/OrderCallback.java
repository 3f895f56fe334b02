package com.ixlavik.lingdo.manager.pay;

import android.util.Log;

import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.okhttp.JsonCallback;
import com.ixlavik.lingdo.lib.okhttp.ValueHolder;
import com.ixlavik.lingdo.lib.okhttp.exception.BaseException;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.bean.Envelope;

/**
 * This adapts JsonCallback results to a RequestCallback. The callback must not be null, because it
 * is called without a check.
 */
final class OrderCallback extends JsonCallback<ValueHolder<Envelope>> {

    final PaymentManager manager;
    final RequestCallback callback;

    OrderCallback(PaymentManager manager, RequestCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * getValue() holds the Envelope that is passed on to the callback.
     */
    private void onOrderResponse(ValueHolder<Envelope> holder) {
        Logger.log(manager.logTag, "onResponse: order :" + holder.getValue().getTitle());
        Log.d(manager.logTag, "onResponse: order :" + holder.getValue().getTitle());
        callback.onSuccess(holder.getValue());
    }

    @Override
    public void onResponse(Object t, int id) {
        // This cast is unchecked, so the request must be one that yields a ValueHolder of
        // Envelope.
        onOrderResponse((ValueHolder<Envelope>) t);
    }

    @Override
    public void onRequestError(BaseException e, int id) {
        Logger.log(manager.logTag, "onError:" + e);
        ErrorInfo info = new ErrorInfo();
        // The code is the request id, not an HTTP status.
        info.code = id;
        info.message = e.getDesc();
        callback.onFail(info);
    }
}
