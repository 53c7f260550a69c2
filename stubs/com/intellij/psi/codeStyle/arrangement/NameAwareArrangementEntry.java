// Stand-in for the host platform: an arrangement entry that has a name, which the rules match against.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.Nullable;

public interface NameAwareArrangementEntry extends ArrangementEntry {
  @Nullable String getName();
}
