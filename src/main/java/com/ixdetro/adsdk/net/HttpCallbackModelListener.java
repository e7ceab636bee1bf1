package com.ixdetro.adsdk.net;

public interface HttpCallbackModelListener<T> {
    /**
     * get response data when success
     *
     * @param data response data
     */
    void onFinish(T data);

    /**
     * get response data when error
     */
    void onError(Exception e);
}
