/*
 * Lets a bar accept anything that can hand over a TabItem; TabItem returns itself.
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

/**
 * Supplies one tab of the bar.
 */
public interface TabItemProvider {
    TabItem getTabItem();
}
