/*
 * Request body map holding only the API key entry.
 */
package com.obbebex.comics.api;

import java.util.HashMap;

final class TopCategoryParams extends HashMap<String, String> {

    TopCategoryParams() {
        put("apiKey", "YOUR_API_KEY");
    }
}
