package com.daltato.picture_selector

import android.content.Intent

// The album's answer read from its intent, for callers that pass the intent (same as the
// Intent?.getImageList()/getVideoList() extensions).

/** The chosen pictures' paths. */
fun getImageList(data: Intent?): List<String> = data.getImageList()

/** The chosen videos' paths. */
fun getVideoList(data: Intent?): List<String> = data.getVideoList()
