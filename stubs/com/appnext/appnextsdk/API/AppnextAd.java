// Stand-in for the Appnext SDK's ad (no registry serves the SDK).
package com.appnext.appnextsdk.API;

public class AppnextAd {
    private final String title;
    private final String description;
    private final String adPackage;
    private final String imageURL;

    public AppnextAd(String title, String description, String adPackage, String imageURL) {
        this.title = title;
        this.description = description;
        this.adPackage = adPackage;
        this.imageURL = imageURL;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdDescription() {
        return description;
    }

    public String getAdPackage() {
        return adPackage;
    }

    public String getImageURL() {
        return imageURL;
    }
}
