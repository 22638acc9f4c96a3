/*
 * Orders RAR entries by file name, ignoring case by lowercasing both names before a plain string
 * comparison.
 */
package com.obbebex.comics.service;

import java.util.Comparator;

final class ComicNameComparator implements Comparator<com.github.junrar.rarfile.FileHeader> {
  final ExtractService service;

  ComicNameComparator(ExtractService service) {
    this.service = service;
  }

  @Override
  public final int compare(com.github.junrar.rarfile.FileHeader lhs, com.github.junrar.rarfile.FileHeader rhs) {
    return lhs.getFileNameString().toLowerCase().compareTo(rhs.getFileNameString().toLowerCase());
  }
}
