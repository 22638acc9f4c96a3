/*
 * Gson type token for List<String>, keeping the element type available at runtime.
 */
package com.obbebex.comics.service;

import java.util.List;

final class StringListTypeToken extends com.google.gson.reflect.TypeToken<List<String>> {
  final ExtractService service;

  StringListTypeToken(ExtractService service) {
    this.service = service;
  }
}
