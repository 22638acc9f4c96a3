package com.obbebex.comics.reader;

import java.util.Comparator;
import java.util.zip.ZipEntry;

final class ZipEntryComparator implements Comparator {
    final ZipComic owner;

    ZipEntryComparator(ZipComic owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object entry1, Object entry2) {
        ZipEntry a = (ZipEntry) entry1;
        ZipEntry b = (ZipEntry) entry2;
        String name1 = a.getName().toLowerCase();
        String name2 = b.getName().toLowerCase();
        // Plain case-insensitive string order, so "page10" sorts before "page2". The owner field
        // is unused.
        return name1.compareTo(name2); 
    }
}
