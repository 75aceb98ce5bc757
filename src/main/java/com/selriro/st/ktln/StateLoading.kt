/*
 * Sealed set of loading states; Error and ShowMsg take arguments but keep them as no properties.
 */
package com.selriro.st.ktln

sealed class StateLoading {

     class Succes : StateLoading()
     class Error(error: Exception) : StateLoading()

    class StartDowload : StateLoading()

    class EndDownload : StateLoading()

    class StartFTP : StateLoading()


    class ShowMsg(msg:Int):StateLoading()




}
