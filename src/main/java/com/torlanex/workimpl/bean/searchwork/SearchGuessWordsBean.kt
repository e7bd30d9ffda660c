package com.torlanex.workimpl.bean.searchwork

import java.io.Serializable

/** A suggested search word of the search page; ids 1 and 2 are the page's own picks (marked with an icon). */
class SearchGuessWordsBean(var id: Int = 0, var word: String = "") : Serializable
