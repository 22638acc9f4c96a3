/*
 * Orders ZIP entries by lower-cased full name, so "B.jpg" follows "a.jpg", and plain string order
 * puts "10.jpg" before "2.jpg".
 */
package com.obbebex.comics.reader;

import java.util.Comparator;
import java.util.zip.ZipEntry;

final class ZipEntryComparator implements Comparator<ZipEntry> {
    final ZipComic owner;

    ZipEntryComparator(ZipComic owner) {
        this.owner = owner;
    }

    @Override
    public int compare(ZipEntry a, ZipEntry b) {
        String name1 = a.getName().toLowerCase();
        String name2 = b.getName().toLowerCase();
        return name1.compareTo(name2); 
    }
}
