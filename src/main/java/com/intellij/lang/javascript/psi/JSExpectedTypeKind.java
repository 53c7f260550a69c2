package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

/**
 * What an expected type is looked for: the type a value must have, the contextual type that inference uses, or the
 * type a checker compares with. Contextual lookups count how deep in generic inference they are.
 */
public final class JSExpectedTypeKind {
  public static final JSExpectedTypeKind EXPECTED = new JSExpectedTypeKind("EXPECTED", 0);
  public static final JSExpectedTypeKind CONTEXTUAL = new JSExpectedTypeKind("CONTEXTUAL", 0);
  public static final JSExpectedTypeKind TYPE_CHECKING = new JSExpectedTypeKind("TYPE_CHECKING", 0);

  private final @NotNull String myName;
  private final int myInferenceDepth;

  private JSExpectedTypeKind(@NotNull String name, int inferenceDepth) {
    myName = name;
    myInferenceDepth = inferenceDepth;
  }

  public int getInferenceDepth() {
    return myInferenceDepth;
  }

  /**
   * Returns a new kind and leaves this one as is; CONTEXTUAL raised twice prints as CONTEXTUAL#2
   * and no longer equals CONTEXTUAL.
   */
  public @NotNull JSExpectedTypeKind increaseInferenceDepth() {
    return new JSExpectedTypeKind(myName, myInferenceDepth + 1);
  }

  /**
   * Compares the name, not the instance, so deeper copies of CONTEXTUAL still count as contextual.
   */
  public boolean isContextual() {
    return myName.equals("CONTEXTUAL");
  }

  @Override
  public boolean equals(Object o) {
    // Depth is part of equality, so use isContextual, not equals, when depth should not matter.
    return o instanceof JSExpectedTypeKind other && myName.equals(other.myName) && myInferenceDepth == other.myInferenceDepth;
  }

  @Override
  public int hashCode() {
    return 31 * myName.hashCode() + myInferenceDepth;
  }

  @Override
  public String toString() {
    return myInferenceDepth == 0 ? myName : myName + "#" + myInferenceDepth;
  }
}
