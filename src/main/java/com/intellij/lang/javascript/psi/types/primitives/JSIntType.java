/*
 * Models an integer primitive with the type texts "int" and "Integer" and the default "0". Its
 * assignability check accepts number, uint and int types directly, and sends anything else to the
 * superclass.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

public final class JSIntType extends JSPrimitiveType {
  public JSIntType(boolean forMethodCall, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(forMethodCall, source, staticOrInstance);
  }

  public JSIntType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @NotNull
  @Override
  public String getClassTypeText() {
    return "Integer";
  }

  @NotNull
  @Override
  public String getPrimitiveTypeText() {
    return "int";
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    // Accepting number here lets a number value count as assignable to int. Because JSNumberType
    // accepts int in turn, the two types are directly assignable in both directions.
    if (elementType instanceof JSNumberType) return true;

    if (elementType instanceof JSUintType) {
      return true;
    }

    if (elementType instanceof JSIntType) {
      return true;
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public @NotNull String getDefaultValue() {
    return "0";
  }
}
