/*
 * A loop statement whose body may be null when it is absent.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSLoopStatement extends JSStatement {
  @Nullable JSStatement getBody();
}
