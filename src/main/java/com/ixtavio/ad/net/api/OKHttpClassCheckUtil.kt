package com.ixtavio.ad.net.api

/**
 * Checks that the OkHttp on the class path is version 4; each check throws when it is not.
 */
object OKHttpClassCheckUtil {

    /**
     * OkHttp 4 keeps its call in okhttp3.internal.connection; version 3 had okhttp3.RealCall.
     */
    fun checkClass() {
        // Class.forName throws ClassNotFoundException when a class is absent; Kotlin does not make
        // callers catch it.
        Class.forName("okhttp3.OkHttpClient")
        Class.forName("okhttp3.internal.connection.RealCall")
    }

    /**
     * OkHttp 4 written in Kotlin has companion factories such as MediaType.Companion.get(String).
     */
    fun checkFunction() {
        // Throws ClassNotFoundException without the companion, NoSuchMethodException without the
        // factory.
        Class.forName("okhttp3.MediaType\$Companion").getMethod("get", String::class.java)
    }
}
