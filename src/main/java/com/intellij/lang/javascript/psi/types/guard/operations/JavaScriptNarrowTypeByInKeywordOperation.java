package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.TypeScriptObjectJSTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.psi.PsiElement;

import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This operation represents "control flow narrowing" regarding usage
 * of "in" keyword for type checking. This operation can handle both
 * JavaScript and TypeScript code.
 * <p>
 * Type narrowing principles:
 * <ul>
 *   <li>1) A union type is filtered down to the elements which may (or, for a negative check, may not) contain
 *   a property with a given name. Elements with an Index(String) signature are always kept.</li>
 *   <li>2) If filtering changes nothing or leaves no elements, a negative check keeps the prev type itself,
 *   and a positive check intersects the prev type with a record holding the property.</li>
 *   <li>3) In a JS file, an "any" prev type is treated as an object type for the intersection.</li>
 * </ul>
 */
public final class JavaScriptNarrowTypeByInKeywordOperation extends JSChainedTypeOperationBase {

  @NotNull private final PsiElement myNavigationElement;
  @NotNull private final String myProperty;
  private final boolean myAssumeTrue;

  public JavaScriptNarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prev,
                                                  @NotNull PsiElement propertySource,
                                                  @NotNull String property,
                                                  boolean assumeTrue) {
    super(prev);
    myNavigationElement = propertySource;
    myProperty = property;
    myAssumeTrue = assumeTrue;
  }

  @Override
  protected @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    if (type instanceof JSUnionType) {
      final JSType maybeResult = TypeScriptTypeRelations
        .filterType(type, t -> isTypePresencePossible(t, myProperty, myAssumeTrue), context.getContextElement());
      // Reference comparison: the filtered type replaces the prev type only when it is a different
      // object and not never; otherwise the code falls back to the negative/intersection rules
      // below.
      if (maybeResult != type && !(maybeResult instanceof TypeScriptNeverType)) {
        return maybeResult;
      }
    }
    //a negative check leaves the type as it is
    if (!myAssumeTrue) return type;

    return intersectWithProperty(type, myProperty, myNavigationElement, context.getContextElement());
  }

  private static boolean isTypePresencePossible(@NotNull JSType type, @NotNull String name, boolean assumeTrue) {
    final JSRecordType recordType = type.asRecordType();
    // A string index signature may hold any name, so the element is kept for positive and negative
    // checks alike.
    final JSRecordType.IndexSignature names = recordType.findIndexer(JSRecordType.IndexSignatureKind.STRING);
    if (names != null) {
      return true;
    }
    else {
      final JSRecordType.PropertySignature signature = recordType.findPropertySignature(name);
      if (signature != null) {
        // An optional property may or may not be there, so it is kept both ways; a required one
        // only for a positive check. For "a" in x with x: {a: number} | {b: string}, a positive
        // check keeps {a: number} and a negative one keeps {b: string}.
        return signature.isOptional() || assumeTrue;
      }
      else return !assumeTrue;
    }
  }
  
  private static JSType intersectWithProperty(@NotNull JSType type, @NotNull String propertyName,
                                              @Nullable PsiElement navigationElement, @NotNull PsiElement context) {
    // in JS, an "any" type is intersected as an object type
    if (DialectDetector.isJavaScript(context) && (type instanceof JSAnyType)) {
      // The replacement object type gives the intersection an object side, so any does not absorb
      // the added property.
      type = new TypeScriptObjectJSTypeImpl(JSTypeSource.EMPTY, JSTypeContext.UNKNOWN);
    }

    final JSTypeSource propertyTypeSource = JSTypeSourceFactory.createTypeSource(context, false);
    // The property type is TS unknown in TypeScript and null in other dialects.
    final JSRecordType record = new JSRecordTypeImpl(
      propertyTypeSource,
      Collections.singletonList(new PropertySignatureImpl(
        propertyName,
        DialectDetector.isTypeScript(context) ? JSUnknownType.TS_INSTANCE : null,
        false,
        false,
        navigationElement)));

    // The prev type comes first in the intersection, and the record shares its type source.
    return JSCompositeTypeFactory.createIntersectionType(Arrays.asList(type, record), propertyTypeSource);
  }
}
