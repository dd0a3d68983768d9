/*
 * Chainable: setMode and addTab return the builder, so the calls can be strung together before
 * build().
 */
package com.obmeria.moviehunter.common.view.widget.bottomtab;

/**
 * Collects the tabs and the mode of a bar; build() adds them and returns the controller.
 */
public interface TabBuilder {
    TabLayoutController build();

    TabBuilder setMode(int mode);

    TabBuilder addTab(TabItemProvider provider);
}
