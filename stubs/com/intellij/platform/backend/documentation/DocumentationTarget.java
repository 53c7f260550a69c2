// Stand-in for the host platform: something whose documentation can be shown.
package com.intellij.platform.backend.documentation;

import com.intellij.model.Pointer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DocumentationTarget {
  @NotNull Pointer<? extends DocumentationTarget> createPointer();

  /** The documentation as HTML, or null when there is none. */
  @Nullable String computeDocumentation();
}
