// Stand-in for the Crosswalk web engine: keeps what is set; only the user agent is used, by the loader.
package org.xwalk.core;

public class XWalkSettings {
    private boolean useWideViewPort;
    private boolean builtInZoomControls;
    private boolean loadWithOverviewMode;
    private boolean supportSpatialNavigation;
    private String userAgent = "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE
            + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";

    public void setUseWideViewPort(boolean use) {
        useWideViewPort = use;
    }

    public void setBuiltInZoomControls(boolean enabled) {
        builtInZoomControls = enabled;
    }

    public void setLoadWithOverviewMode(boolean overview) {
        loadWithOverviewMode = overview;
    }

    public void setSupportSpatialNavigation(boolean enable) {
        supportSpatialNavigation = enable;
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgentString() {
        return userAgent;
    }
}
