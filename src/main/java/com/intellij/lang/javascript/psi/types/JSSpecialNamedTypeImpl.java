/*
 * Named type whose assignability check adds a name and hierarchy test for named element types when
 * the base check gives no strict answer.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * A built-in named type with a fixed name, such as string, Object or Function.
 */
public abstract class JSSpecialNamedTypeImpl extends JSNamedType {
  protected JSSpecialNamedTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext context) {
    super(source, context);
  }

  protected JSSpecialNamedTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType,
                                                                                    @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult result = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    // A strict answer from the base check is final.
    if (result.isStrict()) return result;
    if (elementType instanceof JSNamedType) {
      // Otherwise a named element type is judged by the type helper instead, replacing the
      // non-strict base result.
      return isDirectAssignableWithNamedType((JSNamedType)elementType, processingContext);
    }
    // Element types that are not named keep the base result.
    return result;
  }

  /**
   * Compares by name and, where the names differ, by the hierarchy of the element type.
   */
  protected @NotNull JSTypeCastUtil.AssignableResult isDirectAssignableWithNamedType(@NotNull JSNamedType namedType,
                                                                                     @NotNull ProcessingContext context) {
    // Turns the helper's yes or no into a strict result.
    return JSTypeCastUtil.toStrictAssignable(getTypeHelper().areNamedTypesAssignable(this, namedType, context));
  }
}
