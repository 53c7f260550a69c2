/*
 * An object destructuring pattern exposing its properties as a non-null array.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.NotNull;

public interface JSDestructuringObject extends JSDestructuringContainer {
  JSDestructuringProperty @NotNull [] getProperties();
}
