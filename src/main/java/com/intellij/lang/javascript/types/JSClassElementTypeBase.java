/*
 * Abstract base for class element types that bounds their PSI to JSClass subtypes and passes the
 * debug name up unchanged.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.javascript.psi.JSElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

import org.jetbrains.annotations.NonNls;

public abstract class JSClassElementTypeBase<PsiT extends JSClass> extends JSElementType<PsiT> {
  protected JSClassElementTypeBase(@NonNls String debugName) {
    super(debugName);
  }
}
