package com.jz.scaffold.popup.dialog

import android.content.Context

/** As [TextContentDoubleUnfilledBtWctDialog], for dialogs that usually carry no title. */
open class TextContentDoubleUnfilledBtWithCloseableDialog(context: Context) : TextContentDoubleUnfilledBtWctDialog(context) {
    class Builder<D : TextContentDoubleUnfilledBtWithCloseableDialog>(build: () -> D) : TextContentDialog.Builder<D>(build)
}
