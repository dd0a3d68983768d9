/*
 * Holds one history record: a fixed key that HistoryManager uses to find the entry's stack, a
 * mutable URL that HistoryManager's lookups search by substring, and a Label with title, alias and
 * category that callers edit in place through getLabel.
 */
package com.obmeria.moviehunter.common.history;

import android.text.TextUtils;

/**
 * An entry of a history stack, identified by its key.
 */
public class HistoryEntry {
    private final String key;
    private Label label;
    private String url;

    public static class Label {
        private String title;
        private String alias;
        private String category;

        public Label(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        /**
         * Returns false for a null or empty argument, so the empty title set by the HistoryEntry
         * constructor never matches anything.
         */
        public boolean matchesTitle(String title) {
            return !TextUtils.isEmpty(title) && title.equals(this.title);
        }

        @Override
        public String toString() {
            return "[" + title + "]";
        }
    }

    public HistoryEntry(String key) {
        label = new Label("");
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Returns the entry's own Label field, so its setters change this entry.
     */
    public Label getLabel() {
        return label;
    }
}
