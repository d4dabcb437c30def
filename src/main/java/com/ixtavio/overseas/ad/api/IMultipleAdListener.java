package com.ixtavio.overseas.ad.api;

/**
 * The result of one channel's ad request.
 */
public interface IMultipleAdListener {

    /**
     * Gets the channel's ad wrapped so that every channel looks alike.
     */
    void onSuccess(IMultipleAd multipleAd);

    void onError(IErrorResult errorResult);
}
