// Stand-in for the host platform: where a symbol comes from (a framework or library).
package com.intellij.polySymbols;

import org.jetbrains.annotations.NotNull;

public interface PolySymbolOrigin {
  /** The origin of symbols that come from no framework or library. */
  static @NotNull PolySymbolOrigin empty() {
    return EmptyOrigin.INSTANCE;
  }

  final class EmptyOrigin implements PolySymbolOrigin {
    static final EmptyOrigin INSTANCE = new EmptyOrigin();

    private EmptyOrigin() {
    }
  }
}
