/*
 * Gson type token for ArrayList<String>. Subclassing keeps the element type available at runtime.
 */
package com.obbebex.comics.service;

import java.util.ArrayList;

final class StringArrayListTypeToken extends com.google.gson.reflect.TypeToken<ArrayList<String>> {
  final ExtractService service;

  StringArrayListTypeToken(ExtractService service) {
    this.service = service;
  }
}
