package com.ixtavio.overseas.ad.api.delegate

/**
 * Handed in by the media with an ad of the SDK's own ad server; the ad passes it on to the click
 * handling of that ad.
 */
interface IMixAdActionTemplateDelegate
