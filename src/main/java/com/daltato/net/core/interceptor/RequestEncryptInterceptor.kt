/*
 * Encrypts POST and PUT bodies bound for hosts starting with "wmc", swapping in the encrypted text
 * under the same media type before the request goes on. Other hosts and methods, multipart bodies,
 * requests without a body, and any request whose encryption throws all proceed unchanged.
 */
package com.daltato.net.core.interceptor

import android.util.Log
import com.daltato.net.encrypt.EncryptUtil
import java.net.URLDecoder
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer

/**
 * @description：加密 请求拦截处理， 构造代理对象，处理请求中的参数
 */
class RequestEncryptInterceptor : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    // 请求
    var request: Request = chain.request()
    var charset: Charset? = Charset.forName("UTF-8")
    // Lowercased so that "POST" and "post" both match.
    val method = request.method.lowercase().trim()
    // 只对wmc域名下的接口进行加密
    val url = request.url
    val host = "${url.scheme}://${url.host}/".trim()
    if (!host.startsWith("http://wmc") && !host.startsWith("https://wmc")) {
      return chain.proceed(request)
    }
    // 只对post和put做加密
    if ("post" != method && "put" != method) {
      return chain.proceed(request)
    }
    // 获取请求体
    request.body?.apply {
      // 请求内容类型
      val mediaType = contentType()
      //如果不是 Content-type 为 multipart/form-data 格式的数据的时候，需要加密
      var result: String
      mediaType?.apply {
        //传入字符集，并且获得字符集对象
        charset = charset(charset)
        result = type.lowercase()
        // Multipart bodies are sent on before any buffering happens.
        if (result == "multipart"){
          return chain.proceed(request)
        }
      }
      //内容加密
      try {
        val sourceBuffer = Buffer()
        //将主体写入缓存中
        writeTo(sourceBuffer)
        //缓存取出，编码转换格式，默认字符集
        result = sourceBuffer.readString(charset!!).trim()
        //解码后加密，直接构造body对象。
        if (mediaType?.subtype?.lowercase() == "x-www-form-urlencoded") {
          // Form bodies are percent-decoded before encryption, so "a=1%262" is encrypted as
          // "a=1&2".
          result=URLDecoder.decode(result, "utf-8")
        }
        // A null result from encrypt sends an empty body.
        result = EncryptUtil.encrypt(result) ?: ""
        val requestBody: RequestBody = result.toRequestBody(mediaType)
        val builder: Request.Builder = request.newBuilder()
        when(method){
          "post" ->  builder.post(requestBody)
          "put" -> builder.put(requestBody)
        }
        request = builder.build()
      } catch (e: Exception) {
        Log.e("PBPB", "加密异常====》$e")
        // Falls back to the original, unencrypted request.
        return chain.proceed(request)
      }
    }
    return chain.proceed(request)
  }
}
