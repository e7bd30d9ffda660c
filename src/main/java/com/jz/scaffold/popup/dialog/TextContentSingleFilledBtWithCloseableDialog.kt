package com.jz.scaffold.popup.dialog

import android.content.Context

/** As [TextContentSingleFilledBtWctDialog], for dialogs that usually carry no title. */
open class TextContentSingleFilledBtWithCloseableDialog(context: Context) : TextContentSingleFilledBtWctDialog(context) {
    class Builder<D : TextContentSingleFilledBtWithCloseableDialog>(build: () -> D) : TextContentDialog.Builder<D>(build)
}
