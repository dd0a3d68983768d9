/*
 * Holds one page of category items with its paging metadata, and supplies the parser that builds
 * it from response text.
 */
package com.obmeria.moviehunter.ui.category.model;

import com.taldatec.requester.ResponseParser;
import com.obmeria.moviehunter.paging.PageRequest;

import java.util.List;

public class CategoryResult {

    public List<CategoryItem> items;
    public PageRequest meta;

    public static ResponseParser<String, CategoryResult> createParser() {
        return new CategoryResultParser();
    }
}
