/*
 * Receives a loaded template ad, whose view the media then builds, or the error its load ended
 * with.
 */
package com.ixtavio.overseas.ad.api.template;

import com.ixtavio.overseas.ad.api.IErrorResult;

public interface ITemplateAdListener {

    void onTemplateAdLoaded(ITemplateAd templateAd);

    void onError(IErrorResult errorResult);
}
