/*
 * Models the number primitive with the type texts "number" and "Number" and the default "0". Most
 * of its logic is in the assignability check. That check first resolves the candidate type to
 * handle enums, then accepts int, uint and number types, and in JavaScript also the string type of
 * for-in keys, before deferring to the superclass.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSForInStringType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

public class JSNumberType extends JSPrimitiveType {
  private static final String DEFAULT_VALUE = "0";

  @ApiStatus.Internal
  protected JSNumberType(boolean forMethodCall, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(forMethodCall, source, staticOrInstance);
  }

  @ApiStatus.Internal
  protected JSNumberType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @NotNull
  @Override
  public String getClassTypeText() {
    return "Number";
  }

  @NotNull
  @Override
  public String getPrimitiveTypeText() {
    return "number";
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    if (elementType instanceof JSResolvableType) {
      // Only enum results return early here; other resolvable types fall through to the primitive
      // checks below.
      JSResolvedTypeInfo resolveInfo = ((JSResolvableType)elementType).resolveType();
      if (resolveInfo.isEnumLiteral()) {
        return TypeScriptTypeRelations.checkEnumTypeForPrimitive(resolveInfo, JSNumberType.class);
      } else if (resolveInfo.isEnum()) {
        // An enum is turned into the union of its literal types and then simplified. If the result
        // is the very same object as the element type, it is accepted outright, which also avoids
        // re-entering this check with an unchanged type. Otherwise the union itself is passed back
        // through isDirectlyAssignableType.
        JSType literals = TypeScriptTypeRelations.getAsUnionTypeIfEnumWithLiterals(elementType);
        literals = JSCompositeTypeFactory.optimizeTypeIfComposite(literals);
        return literals == elementType || isDirectlyAssignableType(literals, processingContext);
      }
    }
    if (elementType instanceof JSIntType) return true;

    if (elementType instanceof JSUintType) {
      return true;
    }

    if (elementType instanceof JSNumberType) {
      return true;
    }

    if (isJavaScript()) {
      if (elementType instanceof JSForInStringType) {
        return true; // for-in keys are accepted as numbers in JavaScript
      }
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public @NotNull String getDefaultValue() {
    return DEFAULT_VALUE;
  }
}
