/*
 * Gives Gson the generic List<String> type for reading UrlComic's saved page list.
 */
package com.obbebex.comics.reader;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StringListTypeToken extends TypeToken<List<String>> {
    final UrlComic owner;

    StringListTypeToken(UrlComic owner) {
        this.owner = owner;
    }
}
