/* Stand-in for the U8 SDK's parameters, which the game hands to U8SDK (spid, tpuid, ...). */
package com.u8.sdk;

import java.util.HashMap;
import java.util.Map;

public class SDKParams {
    private final Map<String, String> values;

    public SDKParams(Map<String, String> values) { this.values = new HashMap<>(values); }

    public String getString(String key) { return values.get(key); }
}
