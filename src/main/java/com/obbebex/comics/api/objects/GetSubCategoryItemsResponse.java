/*
 * Gson target for the getSubCategoryItems reply, holding the category list read from the JSON key
 * "categories".
 */
package com.obbebex.comics.api.objects;

import java.util.List;

public class GetSubCategoryItemsResponse {

    private List<ComicCategoryItem> categories;

    public List<ComicCategoryItem> getCategories() {
        return categories;
    }

    public void setCategories(List<ComicCategoryItem> categories) {
        this.categories = categories;
    }
}
