package com.quareto.sociax.thinksnsbase.network;

/**
 * 接口回调的类型：与 AppSettings.RequestCallback 同一个（onSuccess / onError），Api 的方法都收它
 */
public class ApiClient {

    public interface RequestCallback extends AppSettings.RequestCallback {
    }
}
