// Stand-in for Google's User Messaging Platform (not served): the parameters of a consent info update.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
