/*
 * Rewrites successful responses from hosts starting with "wmc". The body is read as an encrypted
 * envelope, its string data field is decrypted into newData, and the envelope is serialized back
 * into a new body with the same content type. Failed responses, other hosts and any parse or
 * decrypt error return the original response.
 */
package com.daltato.net.core.interceptor

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.daltato.net.EncryptBaseEntity
import com.daltato.net.encrypt.EncryptUtil
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * @description：响应解密， 加密状态下 data数据为string类型
 */
class ResponseDecryptInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    //执行请求
    val response = chain.proceed(request)
    //只对api返回解密
    if (response.isSuccessful) {
      // 响应体
      response.body?.apply {
        // 只对wmc域名下的接口进行解密
        val url = request.url
        val host = "${url.scheme}://${url.host}/".trim()
        if (!host.startsWith("http://wmc") && !host.startsWith("https://wmc")) {
          return response
        }
        var result: String?
        try {
          // 获取content的文本
          val source = source()
          // 缓冲整个body到外设中
          source.request(Long.MAX_VALUE)
          // 获取外设数据
          val buffer = source.buffer
          // 获取字符集
          var charset: Charset? = Charset.forName("UTF-8")
          val contentType = contentType()
          if (null != contentType) {
            charset = contentType.charset(charset)
          }
          // A clone of the fully buffered source is read, so the original body stays intact and
          // can still be returned on the error path.
          val bodyBytes = buffer.clone().readString(charset!!)
          val gson: Gson = Gson().newBuilder().create()
          val entity = gson.fromJson(bodyBytes, EncryptBaseEntity::class.java)
          if (null != entity && null != entity.data && entity.data is String) {
            // 解密
            result = EncryptUtil.decrypt(entity.data as String)
            try {
              // The decrypted text must be a JSON object or array. Anything else throws, and the
              // original response is returned.
              entity.newData = JsonParser.parseString(result).asJsonObject
            } catch (e: Exception) {
              entity.newData = JsonParser.parseString(result).asJsonArray
            }
          }
          // 重新打包
          result = gson.newBuilder().create().toJson(entity)?.trim() ?: ""
          // 转为ResponseBody
          val responseBody = ResponseBody.create(contentType, result)
          //修改结果并返回
          return response.newBuilder().body(responseBody).build()
        } catch (e: Exception) {
          Log.e("PBPB", "解密异常 直接返回====》$e")
          return response
        }
      } ?: run {
        // A successful response without a body is only logged and returned as it is.
        Log.e("PBPB", "响应体为空不需要解密")
      }
    }
    return response
  }
}
