/*
 * Names the HTTP methods the data layer uses, each tied to a fixed integer code.
 */
package com.nd.smartcan.datalayer.network;

/**
 * HTTP names of the data layer.
 */
public class HttpWrapper {

    public enum HTTP_Method {
        /**
         * RestDao turns its method string into this code through valueOf, so a name missing here
         * throws IllegalArgumentException there.
         */
        GET(0), POST(1), DELETE(3), PATCH(4);

        private final int mValue;

        HTTP_Method(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
