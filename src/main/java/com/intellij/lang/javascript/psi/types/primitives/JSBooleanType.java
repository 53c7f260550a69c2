/*
 * Models the boolean primitive, giving its type texts, the default literal "false" and the rule
 * for which types may be assigned to it. The assignability check runs in a fixed order: the
 * dialect-wide rule first, then boolean types, then type predicates, and only then the superclass.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptTypePredicateTypeImpl;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public class JSBooleanType extends JSPrimitiveType {
  private static final String DEFAULT_VALUE = "false";

  @ApiStatus.Internal
  protected JSBooleanType(boolean forMethodCall, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(forMethodCall, source, staticOrInstance);
  }

  @ApiStatus.Internal
  protected JSBooleanType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    // in ECMAScript dialects any non-void value is assignable to boolean
    if (isEcma() && !(elementType instanceof JSVoidType)) {
      return true;
    }
    if (elementType instanceof JSBooleanType) {
      return true;
    }
    if (elementType instanceof TypeScriptTypePredicateTypeImpl) {
      return true;
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @NotNull
  @Override
  public String getClassTypeText() {
    return "Boolean";
  }

  @NotNull
  @Override
  public String getPrimitiveTypeText() {
    return "boolean";
  }

  @Override
  public @NotNull String getDefaultValue() {
    return DEFAULT_VALUE;
  }
}
