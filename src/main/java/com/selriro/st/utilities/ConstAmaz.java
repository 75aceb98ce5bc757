/*
 * Singleton created eagerly at class load that builds a service URL by inserting the page and
 * device strings as query parameters f and d.
 */
package com.selriro.st.utilities;

public class ConstAmaz {

    private static volatile ConstAmaz sSoleInstance = new ConstAmaz();

    private ConstAmaz() {}

    public static ConstAmaz getInstance() {
        return sSoleInstance;
    }

    public String getUrlToServiceDownload(String urlPage, String deviceAW){
        return "https://faces-hub.example/awapp?" + "f=" + urlPage + "&d=" + deviceAW;
    }
}
