/*
 * Request model contract: render fields as a URL query and as a header map.
 */
package com.g4b.shiminrenzheng.openam.model;

import java.util.HashMap;

public abstract class BaseRequestParam {
    public abstract String toUrlQuery();
    public abstract HashMap<String, String> toHeads();
}
