/*
 * Signs each request that passes through it: headers supplied by the subclass through getHeader
 * are filtered and added, then a random nonce, the current time in milliseconds and a SHA-256
 * signature are attached as yp_ headers. The signature comes from the original request's query
 * parameters, form fields and top-level JSON object fields. These are merged into one map, sorted
 * by key and joined as key=value& pairs together with the nonce and timestamp. Nested JSON is
 * normalised recursively, so object keys are sorted and null or empty entries are dropped before
 * top-level values are serialised. Any failure, including one from the downstream call, reaches
 * callers as DelegateNetIOException carrying the request URL.
 */
package com.jz.common.net.interceptor

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.daltato.net.exception.DelegateNetIOException
import com.jz.common.net.exception.SignException
import com.jz.common.net.utils.EncryptionTool
import com.daltato.net.utils.HeaderCheckUtils
import java.math.BigDecimal
import java.math.BigInteger
import java.nio.charset.Charset
import java.util.Random
import java.util.TreeMap
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

/**
 * 业务接口header配置类
 * 公共参数和header参数处理
 * 版本统一参数：yp_nonce   yp_timestamp  yp_sign  yp_signVersion
 *
 */
abstract class DaltaToHeaderInterceptor : Interceptor {

    companion object {
        /**
         * Compared for equality with the body's content type in getJsonBodyParams; only bodies
         * declaring this type are read as JSON.
         */
        private val MEDIA_TYPE =
            "application/json; charset=UTF-8".toMediaType()
        private const val TAG = "JAVA_NET"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The catch wraps every exception raised in this block, including IOExceptions from
        // chain.proceed and the SignException for array bodies, so callers see only
        // DelegateNetIOException.
        try {
            //全局
            val builder = request.newBuilder()

            //动态添加header参数
            val header = getSafeHeader()
            // addHeader appends rather than replaces, so a name already present on the request is
            // sent twice.
            for (item in header) {
                builder.addHeader(item.key, item.value)
            }

            //随机数
            val nonce = Random().nextInt(999998) + 1 //随机数,1-999998
            val timestamp = System.currentTimeMillis()
            // Computed from the original request before any header is added, so headers never
            // affect the signature; the nonce and timestamp signed here are the same values sent
            // below.
            val yp_sign = createSign(request, nonce, timestamp)

            builder.addHeader("yp_nonce", nonce.toString())
            builder.addHeader("yp_timestamp", timestamp.toString())
            builder.addHeader("yp_sign", yp_sign.toString())
            builder.addHeader("yp_signVersion", "1")

            return chain.proceed(builder.build())
        } catch (e: Exception) {
            throw DelegateNetIOException(e, request.url.toString())
        }
    }

    /**
     * 获取 Header
     */
    protected abstract fun getHeader(): Map<String, String>

    private fun hasContentType(request: Request): Boolean {
        return request.headers.names().find { it == "Content-Type" } != null
    }

    /**
     * 获取安全的header，去除不合法的字段
     */
    private fun getSafeHeader(): Map<String, String> {
        // Entries whose name or value HeaderCheckUtils rejects are dropped silently instead of
        // failing the request.
        val map = getHeader()
        val result = HashMap<String, String>()
        for (item in map) {
            if (HeaderCheckUtils.checkName(item.key) && HeaderCheckUtils.checkValue(item.value, item.key)) {
                result[item.key] = item.value
            }
        }
        return result
    }


    /**
     * @param nonce,随机数
     * @param timestamp，时间戳
     */
    private fun createSign(request: Request, nonce: Int, timestamp: Long): String {

        //出现三种情况,1. 只有urlPrams   2. 只有body   3.urlParams,body都存在

        //urlParams,key是字母序
        val urlParamsMap = getUrlParams(request.url)

        //form_bodyParams,key是字母序
        val form_bodyParamsMap = getFormBodyParams(request)

        //json_bodyParams,key是字母序
        val json_bodyParamsMap = getJsonBodyParams(request)

        // Later putAll calls overwrite earlier ones, so on a shared key a JSON field beats a form
        // field, which beats a query parameter.
        val arrayList = HashMap<String, Any?>(urlParamsMap.size + form_bodyParamsMap.size + json_bodyParamsMap.size)

        arrayList.putAll(urlParamsMap.toList()) //url参数集合
        arrayList.putAll(form_bodyParamsMap.toList()) //form表单的key,value形式
        arrayList.putAll(json_bodyParamsMap.toList())

        //treeMap会根据key进行排序
        val treeMap = arrayList.toSortedMap()

        val paramsText = StringBuilder()

        for (item in treeMap) {
            paramsText.append(item.key).append("=").append(item.value).append("&")
        }

        //加上随机数,时间戳,排序后的字段加密
        arrayList["yp_nonce"] = nonce
        // Added after the merge, so a request parameter named yp_nonce or yp_timestamp is replaced
        // by the generated value.
        arrayList["yp_timestamp"] = timestamp

        // Keys sort by String.compareTo, that is by UTF-16 code unit, so uppercase sorts before
        // lowercase. Example: query a=2&B=1 with nonce 5 and timestamp 100 gives
        // B=1&a=2&yp_nonce=5&yp_timestamp=100&.
        val signedTreeMap = arrayList.toSortedMap()
        val signText = StringBuilder()
        for (item in signedTreeMap) {
            signText.append(item.key).append("=").append(item.value).append("&")
        }

        // The text keeps its trailing & and gets a fixed suffix before hashing; values are
        // rendered with toString, so numbers, booleans and the JSON strings of nested data appear
        // in their default text form.
        return EncryptionTool.SHA256(signText.toString() + "SIGN_SECRET_PLACEHOLDER")
    }

    /**
     * 获取urlPrams,TreeMap的key是按照字母进行排序的,写法关注一下
     */
    private fun getUrlParams(httpUrl: HttpUrl): MutableMap<String, String> {
        val querySize = httpUrl.querySize
        // The comparator matches natural String order; a repeated query name keeps only its last
        // value because later puts overwrite.
        val urlKvTreeMap = TreeMap<String, String> { o1, o2 -> o1.compareTo(o2) }

        for (i in 0 until querySize) {
            // Values are read decoded; a name without '=' has a null value and is left out of the
            // signature.
            val value = httpUrl.queryParameterValue(i)
            if (value != null) {
                val key = httpUrl.queryParameterName(i)
                urlKvTreeMap[key] = value
            }
        }
        return urlKvTreeMap
    }

    /**
     * 获取formBodyParams
     */
    private fun getFormBodyParams(request: Request): MutableMap<String, String> {
        val body = request.body ?: return mutableMapOf()
        //判断是不是 是不是body是键值对 不是直接去请求
        if (body !is FormBody) {
            return mutableMapOf()
        }

        //body的key按照字母序,TreeMap的key是按照字母进行排序的
        val bodyMap = TreeMap<String, String> { o1, o2 -> o1.compareTo(o2) }
        for (index in 0 until body.size) {
            // Names and values are taken in their percent-encoded form, unlike query parameters,
            // so reserved characters are signed escaped; a repeated name keeps its last value.
            val encodedValue = body.encodedValue(index)
            val encodedName = body.encodedName(index)
            bodyMap[encodedName] = encodedValue
        }
        return bodyMap
    }

    /**
     * 获取jsonBodyParams
     */
    private fun getJsonBodyParams(request: Request): Map<String, Any?> {
        val requestBody = request.body ?: return mutableMapOf()
        if (requestBody.contentType() == null) {
            return mutableMapOf()
        }

        //body不是json类型直接返回
        if (requestBody.contentType() != MEDIA_TYPE) {
            return mutableMapOf()
        }

        val buffer = Buffer()
        // Copies the body into a separate buffer so its text can be read without building a new
        // request.
        requestBody.writeTo(buffer)
        val buffers = buffer.buffer.readString(Charset.forName("utf-8"))
        // A null parse result contributes nothing, a top-level scalar falls to the else branch and
        // is ignored, and a top-level array throws inside intercept's try, so it arrives wrapped
        // in DelegateNetIOException.
        val jsonType = JSON.parse(buffers) ?: return mutableMapOf()
        //主要区分对象与列表，而基本类型直接忽略
        return when (jsonType) {
            is JSONObject -> {
                // With isTop true, each nested object or non-empty array becomes one JSON string.
                // Example: {"b":1,"a":{"d":2,"c":"x"}} yields a={"c":"x","d":2} and b=1.
                getSortMapByJsonObject(jsonType, true)
            }

            is JSONArray -> {
                //body不能最外层为数组
                throw SignException("签名错误,不允许body为JsonArray类型")
            }

            else -> {
                mutableMapOf()
            }
        }
    }


    /**
     * 将JSONObject转为按key排序的map,顶层的嵌套对象和数组转为json字符串
     */
    private fun getSortMapByJsonObject(
        json: JSONObject,
        isTop: Boolean = false
    ): Map<String, Any?> {
        val keys = json.keys
        //排序map
        val sortMap = mutableMapOf<String, Any?>()
        for (index in keys) {
            val list = json[index]
            when (list) {
                is JSONObject -> {
                    // Only the top level stringifies; deeper levels keep sorted maps, so the
                    // single toJSONString call serialises the whole subtree with ordered keys.
                    sortMap[index] = if (isTop) {
                        JSON.toJSONString(getSortMapByJsonObject(list))
                    } else {
                        getSortMapByJsonObject(list)
                    }
                }

                is JSONArray -> {
                    if (list.isEmpty()) {
                        // An empty array is kept as the parsed JSONArray and is not stringified
                        // even at the top level; its own toString text is what gets signed.
                        sortMap[index] = list
                        continue
                    }
                    val sortList = getListByJsonArray(list) ?: continue
                    sortMap[index] = if (isTop) {
                        JSON.toJSONString(sortList)
                    } else {
                        sortList
                    }

                }

                else -> {
                    // Null JSON values are omitted, so {"a":null} signs the same as {}.
                    if (list != null) {
                        sortMap[index] = list
                    }
                }
            }
        }
        // Sorting here also fixes key order for nested maps before they are serialised above.
        return sortMap.toSortedMap()
    }

    private fun getListByJsonArray(jsonArray: JSONArray): List<Any?>? {
        // Returns null only for an empty array; callers skip such an array instead of adding it.
        if (jsonArray.size <= 0) {
            return null
        }
        // The first element's type picks the branch, and every later element is read through that
        // type's getter rather than by its own type.
        val item = jsonArray[0]
        //根据第一个元素的类型处理整个数组
        when (item) {
            is JSONObject -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getJSONObject(listIndex)
                    mutableList.add(getSortMapByJsonObject(json))
                }
                return mutableList
            }

            is JSONArray -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    //嵌套数组
                    val json = jsonArray.getJSONArray(listIndex)
                    //嵌套递归
                    val list = getListByJsonArray(json) ?: continue
                    // Empty inner arrays return null and are skipped by the continue above, so
                    // [[],[1]] becomes [[1]].
                    mutableList.add(list)
                }
                return mutableList
            }

            is String -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getString(listIndex)
                    // Null and empty strings are dropped, so ["", "a"] is signed as ["a"].
                    if (json.isNullOrEmpty()) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            is Boolean -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getBoolean(listIndex)
                    // Typed branches drop null elements and keep the rest as returned by the
                    // getter.
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            is Int -> {
                // Because only the first element is checked, its numeric type, not that of the
                // largest value, decides which getter reads the rest of the array.
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getInteger(listIndex)
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            is Long -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getLong(listIndex)
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            is Float -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getFloat(listIndex)
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            is Double -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getDouble(listIndex)
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            is BigInteger -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getBigInteger(listIndex)
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            is BigDecimal -> {
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    val json = jsonArray.getBigDecimal(listIndex)
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }

            else -> {
                //其余的类型都放过
                val mutableList = mutableListOf<Any?>()
                for (listIndex in 0 until jsonArray.size) {
                    //其余类型非空直接保存
                    val json = jsonArray[listIndex]
                    if (json == null) {
                        continue
                    }
                    mutableList.add(json)
                }
                return mutableList
            }
        }
    }
}
