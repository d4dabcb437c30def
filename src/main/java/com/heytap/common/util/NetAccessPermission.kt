/*
 * Holds one process-wide listener that decides whether network access is allowed; with no listener
 * set, access counts as permitted.
 */
package com.heytap.common.util

class NetAccessPermission {

    interface INetAccessPermissionListener {
        /**
         * 是否允许访问网络
         */
        fun canAccessNet(): Boolean
    }

    companion object {

        private var permissionListener: INetAccessPermissionListener? = null

        /**
         * Replaces any earlier listener; only the latest is consulted.
         */
        fun setPermissionListener(listener:INetAccessPermissionListener){
            this.permissionListener = listener
        }

        fun hasAccessNetPermission():Boolean{
            return permissionListener?.canAccessNet() ?: true
        }
    }
}
