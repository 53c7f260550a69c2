// Stand-in for the host platform: something code refers to, not necessarily a PSI element.
package com.intellij.model;

import org.jetbrains.annotations.NotNull;

public interface Symbol {
  @NotNull Pointer<? extends Symbol> createPointer();
}
