/*
 * Generates Triple DES keys and encrypts or decrypts byte arrays with them in CBC mode with PKCS5
 * padding. Raw key bytes are turned into a key object by toKey before each cipher call. Every
 * checked failure is rethrown wrapped in a RuntimeException.
 */
package com.heytap.common.util

import java.security.Key
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESedeKeySpec
import javax.crypto.spec.IvParameterSpec

object ThreeDes {
    /**
     * 生成密钥
     * @return    byte[] 返回生成的密钥
     */
    fun genKey(length: Int): ByteArray {
        try {
            val kg = KeyGenerator.getInstance("DESede")
            // The length is the key size in bits, passed to the provider, which throws for sizes
            // it does not support.
            kg.init(length)
            // 生成秘密密钥
            val key = kg.generateKey()
            // 获得密钥的二进制编码形式
            return key.encoded
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    private fun toKey(key: ByteArray): Key {
        try {
            // DESedeKeySpec uses the first 24 bytes of the array and throws if fewer are given.
            val dks = DESedeKeySpec(key)
            val keyFactory = SecretKeyFactory.getInstance("DESede")
            return keyFactory.generateSecret(dks)
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    object CBC {
        val CBC = "DESede/CBC/PKCS5Padding"

        fun decrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            try {
                val k = toKey(key)
                // The IV must be 8 bytes, the DES block size, and decryption needs the same IV
                // that was used to encrypt.
                val ips = IvParameterSpec(iv)
                val cipher = Cipher.getInstance(CBC)
                cipher.init(Cipher.DECRYPT_MODE, k, ips)
                return cipher.doFinal(data)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }

        /**
         * 加密数据
         */
        fun encrypt(data: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            try {
                val k = toKey(key)
                val ips = IvParameterSpec(iv)
                val cipher = Cipher.getInstance(CBC)
                cipher.init(Cipher.ENCRYPT_MODE, k, ips)
                return cipher.doFinal(data)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
