/*
 * Stand-in for the HMS GRS library's IQueryUrlCallBack: the answer to an asynchronous URL query.
 */
package com.huawei.hms.framework.network.grs;

public interface IQueryUrlCallBack {
    void onCallBackFail(int resultCode);

    void onCallBackSuccess(String url);
}
