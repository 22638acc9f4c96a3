package com.obbebex.comics.extract;

import com.github.junrar.rarfile.FileHeader;

import java.util.Comparator;

/**
 * Plain String order on lowercased file names, so "10.jpg" sorts before "2.jpg".
 */
final class PageNameComparator implements Comparator<FileHeader> {

    @Override
    public int compare(FileHeader o0, FileHeader o1) {
        String n0 = o0.getFileNameString().toLowerCase();
        String n1 = o1.getFileNameString().toLowerCase();
        return n0.compareTo(n1);
    }

}
