// Stand-in for the host platform: how far a block that starts a line is indented from the line its parent starts on.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Indent {
  public enum Type {
    NONE, NORMAL, CONTINUATION, CONTINUATION_WITHOUT_FIRST, SPACES
  }

  private static final Indent NONE = new Indent(Type.NONE, 0, false, false);
  private static final Indent NORMAL = new Indent(Type.NORMAL, 0, false, false);
  private static final Indent CONTINUATION = new Indent(Type.CONTINUATION, 0, false, false);
  private static final Indent CONTINUATION_WITHOUT_FIRST = new Indent(Type.CONTINUATION_WITHOUT_FIRST, 0, false, false);

  private final Type myType;
  private final int mySpaces;
  private final boolean myRelativeToDirectParent;
  private final boolean myEnforceIndentToChildren;
  private boolean mySmart;

  private Indent(@NotNull Type type, int spaces, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    myType = type;
    mySpaces = spaces;
    myRelativeToDirectParent = relativeToDirectParent;
    myEnforceIndentToChildren = enforceIndentToChildren;
  }

  public static @NotNull Indent getNoneIndent() {
    return NONE;
  }

  public static @NotNull Indent getNormalIndent() {
    return NORMAL;
  }

  public static @NotNull Indent getContinuationIndent() {
    return CONTINUATION;
  }

  /** A continuation indent for every child of the parent but its first one. */
  public static @NotNull Indent getContinuationWithoutFirstIndent() {
    return CONTINUATION_WITHOUT_FIRST;
  }

  public static @NotNull Indent getSpaceIndent(int spaces) {
    return new Indent(Type.SPACES, spaces, false, false);
  }

  /**
   * relativeToDirectParent: measured from the parent block's own column rather than from the line the parent
   * starts on; enforceIndentToChildren: passed on to children even while this block does not start a line.
   */
  public static @NotNull Indent getIndent(@NotNull Type type, boolean relativeToDirectParent, boolean enforceIndentToChildren) {
    return new Indent(type, 0, relativeToDirectParent, enforceIndentToChildren);
  }

  /** An indent of the type that merges with an enclosing one: a continuation adds nothing to a line that already holds one. */
  public static @NotNull Indent getSmartIndent(@NotNull Type type) {
    Indent indent = new Indent(type, 0, false, false);
    indent.mySmart = true;
    return indent;
  }

  public @NotNull Type getType() {
    return myType;
  }

  public int getSpaces() {
    return mySpaces;
  }

  public boolean isRelativeToDirectParent() {
    return myRelativeToDirectParent;
  }

  public boolean isEnforceIndentToChildren() {
    return myEnforceIndentToChildren;
  }

  public boolean isSmart() {
    return mySmart;
  }

  @Override
  public String toString() {
    return myType == Type.SPACES ? "SPACES(" + mySpaces + ")" : myType.name();
  }
}
