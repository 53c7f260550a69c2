/*
 * A named, typed initializer owner whose destructuring target may be null.
 */
package com.intellij.lang.javascript.psi;

import org.jetbrains.annotations.Nullable;

public interface JSDestructuringElement extends JSInitializerOwner, JSNamedElement, JSTypeOwner {
  @Nullable JSDestructuringContainer getTarget();
}
