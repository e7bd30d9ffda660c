package com.jz.scaffold.popup.lisetner

/** The user chose [option] (null when the chosen row has none) inside [source]. */
fun interface OnEnvironmentChooseListener<S, O> {
    fun onChoose(source: S, option: O?)
}
