/*
 * A service interface whose getter returns an observable that emits the channel-init config
 * entries as one list.
 */
package com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.service

import com.heytap.nearx.cloudconfig.observable.Observable
import com.ixtavio.overseas.ad.strategy.interapi.cloudconfig.entity.SdkInitConfigEntity

/** The channel-init cloud config (CloudConfigCtrl.create). */
interface SdkInitConfigService {
    fun getSdkInitConfig(): Observable<List<SdkInitConfigEntity>>
}
