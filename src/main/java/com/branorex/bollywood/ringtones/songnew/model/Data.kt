/*
 * Holds one image entry, with its id, image URL and sequence, as Gson reads it from an ImgDataVO.
 */
package com.branorex.bollywood.ringtones.songnew.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Data(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("imageurl")
    val imageurl: String = "",
    @SerializedName("sequence")
    val sequence: String = ""
):Serializable
