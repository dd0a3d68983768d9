/*
 * Tracks a page's state: whether it is started, whether it is visible, and how often it was
 * entered; reset clears all three.
 */
package com.taldatec.common.base;

public class PageState {

    // 开始标识：创建被执行，直到销毁恢复false
    private boolean started;

    // 当前页面激活标识
    private boolean visible;

    // 页面曾被激活次数
    private int enterCount;

    public void setStarted() {
        started = true;
    }

    public void reset() {
        started = false;
        visible = false;
        enterCount = 0;
    }

    public void enter() {
        visible = true;
        enterCount++;
    }

    public void leave() {
        visible = false;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getEnterCount() {
        return enterCount;
    }

    /**
     * 页面是否曾经激活过
     */
    public boolean isActive() {
        // Stays true after leave, because the enter count only returns to zero on reset.
        return isVisible() || getEnterCount() > 0;
    }

    public boolean isFirstEnter() {
        // Example: after setStarted and one enter the count is 1, so this is true; a second enter
        // makes it false.
        return isStarted() && getEnterCount() == 1;
    }
}
