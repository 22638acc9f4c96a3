/*
 * Gson target for the top-category reply; Gson sets categories directly.
 */
package com.obbebex.comics.api.objects;

import java.util.List;

public class GetTopCategoryItemsResponse {

    private List<ComicCategoryItem> categories;

    public List<ComicCategoryItem> getCategories() {
        return categories;
    }

}
