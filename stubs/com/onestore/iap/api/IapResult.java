/* Stand-in for ONE store's billing result codes, which cannot be had here: the failures PurchaseClient reports
   through a listener's onError. */
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED("The purchase was cancelled"),
    RESULT_ITEM_NOT_OWNED("The item is not owned"),
    RESULT_NEED_LOGIN("Sign in to ONE store first");

    private final String description;

    IapResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
