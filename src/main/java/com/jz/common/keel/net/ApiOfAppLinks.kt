package com.jz.common.keel.net

import com.jz.basic.network.annotation.BaseUrlDec
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * App links: a link the app was opened with (url) asked for its page and parameters; from is the
 * link's source, uid the signed-in user (if any). The answer is the link service's own JSON.
 */
@BaseUrlDec("https://api.example/")
interface ApiOfAppLinks {

    @GET
    fun getAppLinksParams(@Url url: String, @Query("from") from: String, @Query("uid") uid: String?): Observable<Any>
}
