package com.obbebex.comics.service;

import java.util.Comparator;

final class ComicNameComparator implements Comparator<com.b.a.e.g> {
  final ExtractService service;

  ComicNameComparator(ExtractService service) {
    this.service = service;
  }

  @Override
  public final int compare(com.b.a.e.g lhs, com.b.a.e.g rhs) {
    // Both sides are lowercased, so the order ignores letter case.
    return lhs.l.toLowerCase().compareTo(rhs.l.toLowerCase());
  }
}
