package com.obbebex.comics.reader;

import java.util.Comparator;

final class PageNameComparator implements Comparator<String> {
    final ImageFileComic owner;

    PageNameComparator(ImageFileComic owner) {
        this.owner = owner;
    }

    @Override
    public int compare(String name1, String name2) {
        // Plain case-insensitive string order, like ZipEntryComparator. The owner field is unused.
        return name1.toLowerCase().compareTo(name2.toLowerCase());
    }
}
