/*
 * The Gson body of the getImgData call: a list of Data, with the server's message and status code.
 */
package com.branorex.bollywood.ringtones.songnew.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ImgDataVO(
    @SerializedName("data")
    val data: List<Data> = emptyList(),
    @SerializedName("message")
    val message: String = "",
    @SerializedName("statuscode")
    val statuscode: Int = 0
):Serializable
