package com.obbebex.comics.reader;

import com.google.c.c.a_2;

import java.util.List;

/**
 * Carries the List<String> type used when reading the saved page list. The owner field is not read
 * here.
 */
final class StringListTypeToken extends a_2<List<String>> {
    final UrlComic owner;

    StringListTypeToken(UrlComic owner) {
        this.owner = owner;
    }
}
