// Stand-in for the Crosswalk web engine: only the user agent is kept, for the loader; the display
// settings have no effect, since the stand-in draws nothing.
package org.xwalk.core;

public class XWalkSettings {
    private String userAgent = "Mozilla/5.0 (Linux; Android " + android.os.Build.VERSION.RELEASE
            + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";

    public void setUseWideViewPort(boolean use) {
    }

    public void setBuiltInZoomControls(boolean enabled) {
    }

    public void setLoadWithOverviewMode(boolean overview) {
    }

    public void setSupportSpatialNavigation(boolean enable) {
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgentString() {
        return userAgent;
    }
}
