/* Stand-in for ONE store IAP's IapEnum (stubs/): billing is a service that is not rebuilt here. */
package com.onestore.iap.api;

public class IapEnum {

    /** Product types, as the text the store calls take. */
    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
