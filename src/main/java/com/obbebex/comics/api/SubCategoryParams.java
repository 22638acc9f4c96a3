/*
 * Request body map for getSubCategoryItems: the API key plus the category key passed in.
 */
package com.obbebex.comics.api;

import java.util.HashMap;

final class SubCategoryParams extends HashMap<String, String> {

    final String categoryKey;

    SubCategoryParams(String categoryKey) {
        this.categoryKey = categoryKey;
        put("apiKey", "YOUR_API_KEY");
        put("categoryKey", categoryKey);
    }
}
