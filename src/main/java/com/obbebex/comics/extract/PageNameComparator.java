package com.obbebex.comics.extract;

import java.util.Comparator;

/**
 * Plain String order on lowercased l, so "10.jpg" sorts before "2.jpg".
 */
final class PageNameComparator implements Comparator {

    @Override
    public int compare(Object arg0, Object arg1) {
        com.b.a.e.g o0 = (com.b.a.e.g) arg0;
        com.b.a.e.g o1 = (com.b.a.e.g) arg1;
        String n0 = o0.l.toLowerCase();
        String n1 = o1.l.toLowerCase();
        return n0.compareTo(n1);
    }

}
