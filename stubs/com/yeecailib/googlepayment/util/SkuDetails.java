// Stand-in for the in-app billing helper's SkuDetails: a product's store listing (the stand-in store lists none).
package com.yeecailib.googlepayment.util;

public class SkuDetails {
    private String price, title, description;

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
