// Stand-in for the host platform: the whitespace allowed between two adjacent blocks.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Spacing {
  private final int myMinSpaces;
  private final int myMaxSpaces;
  private final int myMinLineFeeds;
  private final boolean myKeepLineBreaks;
  private final int myKeepBlankLines;

  private Spacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    myMinSpaces = minSpaces;
    myMaxSpaces = Math.max(minSpaces, maxSpaces);
    myMinLineFeeds = minLineFeeds;
    myKeepLineBreaks = keepLineBreaks;
    myKeepBlankLines = keepBlankLines;
  }

  /**
   * minSpaces..maxSpaces spaces when the blocks share a line; at least minLineFeeds line breaks; existing line
   * breaks are kept when keepLineBreaks, and at most keepBlankLines blank lines stay.
   */
  public static @NotNull Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks,
                                               int keepBlankLines) {
    return new Spacing(minSpaces, maxSpaces, minLineFeeds, keepLineBreaks, keepBlankLines);
  }

  public int getMinSpaces() {
    return myMinSpaces;
  }

  public int getMaxSpaces() {
    return myMaxSpaces;
  }

  public int getMinLineFeeds() {
    return myMinLineFeeds;
  }

  public boolean shouldKeepLineFeeds() {
    return myKeepLineBreaks;
  }

  public int getKeepBlankLines() {
    return myKeepBlankLines;
  }

  @Override
  public String toString() {
    return "Spacing{" + myMinSpaces + ".." + myMaxSpaces + ", lf>=" + myMinLineFeeds + ", keep=" + myKeepLineBreaks + "/" + myKeepBlankLines + "}";
  }
}
