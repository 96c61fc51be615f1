/* Stand-in for ONE store's billing enums, which cannot be had here: only the product types the plug-in uses. */
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp"), AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
