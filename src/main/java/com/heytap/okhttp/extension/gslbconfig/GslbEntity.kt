/*
 * Holds one config entry: a url and its gslb value, both empty by default.
 */
package com.heytap.okhttp.extension.gslbconfig

import com.heytap.nearx.cloudconfig.anotation.FieldIndex

data class GslbEntity(@FieldIndex(index = 1) val url: String = "",
                      @FieldIndex(index = 2) var gslbValue: String = "")
