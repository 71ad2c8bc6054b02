/*
 * Stand-in for 360 SDK's callback type (com.qihoo.gamecenter.sdk): receives the result of a
 * request started with Matrix.execute.
 */
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
