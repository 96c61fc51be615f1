/* Stand-in for AppsFlyer's attribution callback, which cannot be had here: there is no attribution service
   on this machine, so AppsFlyerLib keeps the listener but never calls it. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
