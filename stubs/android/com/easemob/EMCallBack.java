// Stand-in for the Easemob IM SDK's com.easemob.EMCallBack (result of login / send).
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
