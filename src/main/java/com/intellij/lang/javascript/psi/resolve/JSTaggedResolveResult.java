package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.ResolveResult;

import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A resolve result with what is known about how it matched.
 */
public final class JSTaggedResolveResult {
  public enum ResolveResultTag {
    /** only the name matched, not the namespace */
    PARTIAL
  }

  public final @NotNull ResolveResult result;
  private final @NotNull Set<ResolveResultTag> myTags;

  public JSTaggedResolveResult(@NotNull ResolveResult result, ResolveResultTag @NotNull ... tags) {
    this.result = result;
    // EnumSet.of needs at least one value, so no tags gives an empty set. The first tag is passed
    // twice, and the set drops the repeat.
    myTags = tags.length == 0 ? EnumSet.noneOf(ResolveResultTag.class) : EnumSet.of(tags[0], tags);
  }

  public boolean hasTag(@NotNull ResolveResultTag tag) {
    return myTags.contains(tag);
  }
}
