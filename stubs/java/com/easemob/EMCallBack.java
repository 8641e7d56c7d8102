/* Plain stand-in for the Easemob chat service (a chat service, not rebuilt): the callback of its calls. */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
