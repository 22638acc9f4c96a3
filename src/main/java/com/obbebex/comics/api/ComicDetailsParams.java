/*
 * Request body map for getComicDetails, holding the API key and the comic key entries.
 */
package com.obbebex.comics.api;

import java.util.HashMap;

final class ComicDetailsParams extends HashMap<String, String> {

    final String comicKey;

    ComicDetailsParams(String comicKey) {
        this.comicKey = comicKey;
        put("apiKey", "YOUR_API_KEY");
        put("comicKey", comicKey);
    }
}
