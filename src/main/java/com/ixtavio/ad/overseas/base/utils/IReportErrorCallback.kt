package com.ixtavio.ad.overseas.base.utils

/**
 * 上报错误回调接口
 * */
fun interface IReportErrorCallback {
    // 返回失败上报.
    fun onReportErrorCallback(errorLinks: List<String>?)
}
