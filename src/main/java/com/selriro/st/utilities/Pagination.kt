/*
 * Paging info read via Gson, with the page number and total count each defaulting to 0.
 */
package com.selriro.st.utilities

import com.google.gson.annotations.SerializedName as b

data class Pagination(
    @b("page")
    val page: Int = 0,

    @b("total")
    val total: Int = 0,
)
