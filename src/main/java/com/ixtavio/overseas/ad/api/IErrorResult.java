package com.ixtavio.overseas.ad.api;

/**
 * Why an ad request failed.
 */
public interface IErrorResult {

    /**
     * The numeric code of the failure; getErrMsg gives its text.
     */
    int getErrCode();

    String getErrMsg();
}
