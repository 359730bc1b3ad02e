// Stand-in for the Crosswalk web engine: a view's list of committed pages.
// navigate() starts loading the target entry; the current index moves only when that load commits.
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

public class XWalkNavigationHistory {
    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final XWalkView view;
    private final List<XWalkNavigationItem> items = new ArrayList<>();
    private int currentIndex = -1;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public boolean canGoBack() {
        return currentIndex > 0;
    }

    public boolean canGoForward() {
        return currentIndex < items.size() - 1;
    }

    public XWalkNavigationItem getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void navigate(Direction direction, int steps) {
        int target = direction == Direction.BACKWARD ? currentIndex - steps : currentIndex + steps;
        if (target >= 0 && target < items.size()) {
            view.start(items.get(target).getUrl(), target);
        }
    }

    /** A load committed: entry is the index it was started for, or -1 for a new page. */
    void commit(int entry, String url, String title) {
        if (entry >= 0 && entry < items.size()) {
            items.get(entry).set(url, title);
            currentIndex = entry;
        } else {
            items.subList(currentIndex + 1, items.size()).clear();
            items.add(new XWalkNavigationItem(url, title));
            currentIndex = items.size() - 1;
        }
    }
}
