/*
 * Elements that report whether they are a class, an interface or neither.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

public interface JSElementBase extends JSPsiElementBase {
  enum ClassOrInterface {
    NONE, CLASS, INTERFACE
  }

  @NotNull ClassOrInterface isClassOrInterface();
}
