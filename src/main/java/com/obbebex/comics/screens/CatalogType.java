/*
 * Kinds of catalog; LoadCatalogTask fills a list only for RECENT and FAVORITE.
 */
package com.obbebex.comics.screens;

public enum CatalogType {
    RECENT,
    FAVORITE,
    ONLINE,
    TOP_RATED,
    MOST_DOWNLOADED
}
