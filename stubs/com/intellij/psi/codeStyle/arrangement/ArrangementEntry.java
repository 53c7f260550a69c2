// Stand-in for the host platform: one piece of code the rearranger may move (a member, a section), with the
// entries nested in it.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ArrangementEntry {
  @Nullable ArrangementEntry getParent();

  @NotNull List<? extends ArrangementEntry> getChildren();

  /** The entries that must stay before this one (for example the fields its initializer reads). */
  @Nullable List<? extends ArrangementEntry> getDependencies();

  int getStartOffset();

  int getEndOffset();

  /** False for an entry that stays where it is. */
  boolean canBeMatched();
}
