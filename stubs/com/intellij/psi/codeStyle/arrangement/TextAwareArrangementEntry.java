// Stand-in for the host platform: an arrangement entry that has its text, which the rules match against.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.NotNull;

public interface TextAwareArrangementEntry extends ArrangementEntry {
  @NotNull String getText();
}
