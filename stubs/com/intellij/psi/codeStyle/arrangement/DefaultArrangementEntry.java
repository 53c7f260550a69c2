// Stand-in for the host platform: an arrangement entry over a text range, with its children and dependencies.
package com.intellij.psi.codeStyle.arrangement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DefaultArrangementEntry implements ArrangementEntry {
  private final @Nullable ArrangementEntry myParent;
  private final int myStartOffset;
  private final int myEndOffset;
  private final boolean myCanBeMatched;
  private final List<ArrangementEntry> myChildren = new ArrayList<>();
  private @Nullable List<ArrangementEntry> myDependencies;

  public DefaultArrangementEntry(@Nullable ArrangementEntry parent, int startOffset, int endOffset, boolean canBeMatched) {
    myParent = parent;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    myCanBeMatched = canBeMatched;
  }

  @Override
  public @Nullable ArrangementEntry getParent() {
    return myParent;
  }

  @Override
  public @NotNull List<? extends ArrangementEntry> getChildren() {
    return myChildren;
  }

  public void addChild(@NotNull ArrangementEntry entry) {
    myChildren.add(entry);
  }

  @Override
  public @Nullable List<? extends ArrangementEntry> getDependencies() {
    return myDependencies;
  }

  public void addDependency(@NotNull ArrangementEntry dependency) {
    if (myDependencies == null) myDependencies = new ArrayList<>();
    myDependencies.add(dependency);
  }

  @Override
  public int getStartOffset() {
    return myStartOffset;
  }

  @Override
  public int getEndOffset() {
    return myEndOffset;
  }

  @Override
  public boolean canBeMatched() {
    return myCanBeMatched;
  }
}
