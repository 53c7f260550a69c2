package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSNamespace;

import org.jetbrains.annotations.NotNull;

/**
 * A namespace a looked-up name may be a member of.
 */
public final class JSContextLevel {
  public final @NotNull JSNamespace myNamespace;
  private final boolean myFromComment;

  /**
   * Both fields are final, so a level never changes after construction.
   */
  public JSContextLevel(@NotNull JSNamespace namespace, boolean fromComment) {
    myNamespace = namespace;
    myFromComment = fromComment;
  }

  /**
   * Whether the namespace comes from a documentation comment ({@code @memberOf}, {@code @lends}, ...), which may put
   * members into it from any file.
   */
  public boolean isFromComment() {
    return myFromComment;
  }
}
