/*
 * A string type for for-in loop keys that, in JavaScript files, also accepts number types as
 * directly assignable and otherwise keeps ordinary string assignability.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public final class JSForInStringType extends JSStringType {
  public JSForInStringType(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(true, source, staticOrInstance);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A number type is accepted here only when isJavaScript() is true; in other dialects the
    // inherited string check alone decides.
    return (isJavaScript() && elementType instanceof JSNumberType) ||
    super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }
}
