package com.selriro.st.afrag

/** The state of one comment request: under way, done (with its data), or failed (with the message). */
sealed class ApiResponce {
    object Loading : ApiResponce()
    class Success(val data: Any? = null) : ApiResponce()
    class Error(val message: String) : ApiResponce()
}
