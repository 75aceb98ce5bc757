package com.selriro.st.ktln

import base.app.core.result.LoadResult

/**
 * Precondition: res must be a Failure, otherwise the cast throws.
 */
fun InstallFace.showLoadError(res: LoadResult<ByteArray>) {
    tvFaceName.text = (res as LoadResult.Failure).exception.localizedMessage
}
