/*
 * Plain holder for one profile tab: its display name, the count shown in the pager title, and the
 * URL handed to its list fragment.
 */
package com.obmeria.moviehunter.ui.profile.model;

public class ProfileTab {
    private String name;
    private int count;
    private String url;

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
}
