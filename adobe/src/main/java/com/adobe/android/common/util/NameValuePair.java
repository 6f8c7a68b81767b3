package com.adobe.android.common.util;

import proguard.annotation.Keep;

/**
 * A simple interface to represent a key/value pair.
 */
@Keep
public interface NameValuePair {

    /**
     * Retrieve the name of the key/value pair
     *
     * @return key name
     */
    public String getName();

    /**
     * Retrieve the value of the key/value pair
     *
     * @return key value
     */
    public String getValue();
}
