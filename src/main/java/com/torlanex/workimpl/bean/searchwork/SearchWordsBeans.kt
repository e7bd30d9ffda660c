package com.torlanex.workimpl.bean.searchwork

import java.io.Serializable

/** A hot search word the backend offers on the search page. */
class SearchHotWordsBean(var keyword: String? = null) : Serializable

/** A search key word and the suggestions (comma-separated [tips]) offered while it is typed. */
class SearchKeyWordsBean(var key_word: String? = null, var tips: String = "") : Serializable

/** The backend's suggested search words. */
class SearchGuessWordsResult(var words: List<SearchGuessWordsBean>? = null) : Serializable
