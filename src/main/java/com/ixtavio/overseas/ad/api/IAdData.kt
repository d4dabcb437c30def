package com.ixtavio.overseas.ad.api

/**
 * One ad of the SDK's own ad server.
 */
interface IAdData : IAdEntity
