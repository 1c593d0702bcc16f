/*
 * The Gson body of getreflistData: the RData list, with the server's message and status code.
 */
package com.branorex.bollywood.ringtones.songnew.model

import com.google.gson.annotations.SerializedName

data class RefData(
    @SerializedName("data")
    val data: List<RData> = emptyList(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("statuscode")
    val statuscode: Int = 0
)
