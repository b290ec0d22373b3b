/*
 * Request contract: subclasses render a URL query string and header map.
 */
package com.g4b.unifysdk.unify.openammodel;

import java.util.HashMap;

public abstract class BaseRequestParam {

    public abstract String toUrlQuery();

    public abstract HashMap<String, String> toHeads();
}
