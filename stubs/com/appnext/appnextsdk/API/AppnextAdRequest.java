// Stand-in for the Appnext SDK's ad request (no registry serves the SDK).
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {
    private int count;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }

    public AppnextAdRequest setPostback(String postback) {
        return this;
    }
}
