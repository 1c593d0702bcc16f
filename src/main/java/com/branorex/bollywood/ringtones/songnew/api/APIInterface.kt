/*
 * Declares the Retrofit calls sent through APIClient. Three are form-encoded POSTs that take the
 * endpoint path, headers and form fields from the caller and return Gson-parsed bodies; the fourth
 * is a GET for a file.
 */
package com.branorex.bollywood.ringtones.songnew.api

import com.branorex.bollywood.ringtones.songnew.model.ImgDataVO
import com.branorex.bollywood.ringtones.songnew.model.RefData
import com.branorex.bollywood.ringtones.songnew.model.RingDataVo
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface APIInterface {

    /**
     * Retrofit URL-encodes each map entry into a form field, and it rejects null keys or values
     * when the call is made.
     */
    @FormUrlEncoded
    @POST
    fun getImgData(@HeaderMap headers: Map<String, String>, @Url apiname: String, @FieldMap(encoded = false) map: Map<String, @JvmSuppressWildcards Any?>): Call<ImgDataVO>

    @FormUrlEncoded
    @POST
    fun getreflistData(@HeaderMap headers: Map<String, String>, @Url apiname: String, @FieldMap(encoded = false) map: Map<String, @JvmSuppressWildcards Any?>): Call<RefData>

    @FormUrlEncoded
    @POST
    fun getSongData(@HeaderMap headers: Map<String, String>, @Url apiname: String, @FieldMap(encoded = false) map: Map<String, @JvmSuppressWildcards Any?>): Call<RingDataVo>

    /**
     * An absolute fileUrl replaces the base URL, and the raw ResponseBody is handed back for the
     * caller to read.
     */
    @GET
    @Headers("Accept-Encoding: *", "Content-Type: audio/mpeg")
    fun filedownload(@Url fileUrl: String?): Call<ResponseBody>
}
