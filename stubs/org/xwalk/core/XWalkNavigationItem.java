// Stand-in for the Crosswalk web engine: one entry of a view's history.
package org.xwalk.core;

public class XWalkNavigationItem {
    private String url;
    private String title;

    XWalkNavigationItem(String url, String title) {
        set(url, title);
    }

    void set(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
