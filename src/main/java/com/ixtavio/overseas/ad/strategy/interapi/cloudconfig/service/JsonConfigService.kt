/*
 * A service interface whose getter returns an observable that emits the json config's key/value
 * entries as one list.
 */
package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.service

import com.heytap.nearx.cloudconfig.observable.Observable
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.entity.JsonConfigEntity

/** The json (key/value) cloud config (CloudConfigCtrl.create). */
interface JsonConfigService {
    fun getCloudJsonConfig(): Observable<List<JsonConfigEntity>>
}
