/*
 * Shows the error's message as the name, and throws for non-error results.
 */
package com.selriro.st.ktln

import com.selriro.st.data.LoadResult

fun InstallFace.showLoadError(res: LoadResult<ByteArray>) {
    tvFaceName.text = (res as LoadResult.Error).exception.localizedMessage
}
