/*
 * Narrows a type by a fact learnt from a check. getFactsForPrimitiveType turns the string a typeof
 * is compared with into a SimpleFact, and getTypeWithFact keeps only the members of a type that
 * can hold a value the fact is true of. Each member is sorted into a Kind by kindOf, and hasFact
 * decides per kind and fact, with the truthiness helpers used for Truthy and Falsy. The class
 * keeps no state, so the one shared instance TYPE_FACTS serves every caller.
 */
package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSBigIntLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSBooleanLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSGenericParameterType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNumberLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.types.JSUnknownType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a check, such as {@code typeof x === "string"} or {@code x != null}, tells of a value, and which types of a
 * union can still hold it.
 */
public final class JSTypeFacts {
  /**
   * The single instance; the private constructor keeps other code from making more.
   */
  public static final JSTypeFacts TYPE_FACTS = new JSTypeFacts();

  /**
   * getFactsForPrimitiveType gives an EQ fact when the check is assumed true and the matching NE
   * fact when it is assumed false; hasFact gives each constant its meaning.
   */
  public enum SimpleFact {
    TypeofEQString, TypeofEQNumber, TypeofEQBigInt, TypeofEQBoolean, TypeofEQSymbol, TypeofEQObject, TypeofEQFunction,
    TypeofEQUndefined,
    TypeofNEString, TypeofNENumber, TypeofNEBigInt, TypeofNEBoolean, TypeofNESymbol, TypeofNEObject, TypeofNEFunction,
    TypeofNEUndefined,
    EQNull, NENull, EQUndefined, NEUndefined, EQUndefinedOrNull, NEUndefinedOrNull,
    Truthy, Falsy
  }

  private JSTypeFacts() {
  }

  /**
   * The fact a {@code typeof} check against the value gives, or null for a value typeof never gives.
   */
  public static @Nullable SimpleFact getFactsForPrimitiveType(@NotNull String typeofValue, boolean assumeTrue) {
    return switch (typeofValue) {
      case "string" -> assumeTrue ? SimpleFact.TypeofEQString : SimpleFact.TypeofNEString;
      case "number" -> assumeTrue ? SimpleFact.TypeofEQNumber : SimpleFact.TypeofNENumber;
      case "bigint" -> assumeTrue ? SimpleFact.TypeofEQBigInt : SimpleFact.TypeofNEBigInt;
      case "boolean" -> assumeTrue ? SimpleFact.TypeofEQBoolean : SimpleFact.TypeofNEBoolean;
      case "symbol" -> assumeTrue ? SimpleFact.TypeofEQSymbol : SimpleFact.TypeofNESymbol;
      case "object" -> assumeTrue ? SimpleFact.TypeofEQObject : SimpleFact.TypeofNEObject;
      case "function" -> assumeTrue ? SimpleFact.TypeofEQFunction : SimpleFact.TypeofNEFunction;
      case "undefined" -> assumeTrue ? SimpleFact.TypeofEQUndefined : SimpleFact.TypeofNEUndefined;
      // Any other string, such as one with a typo, gives null, and getTypeWithFact then returns
      // the type unchanged.
      default -> null;
    };
  }

  /**
   * The members of the type that can hold a value the fact is true of; never when none can.
   */
  public @NotNull JSType getTypeWithFact(@NotNull JSType type, @Nullable SimpleFact fact, @Nullable PsiElement context,
                                         boolean strictNullChecks) {
    // No fact means nothing is narrowed.
    if (fact == null) return type;
    // unknown holds every value; those typeof calls "object" are the object type's and null
    if (type instanceof JSUnknownType && fact == SimpleFact.TypeofEQObject) {
      JSTypeSource source = type.getSource();
      return JSCompositeTypeFactory.createUnionType(source, JSNamedTypeFactory.createType("object", source, JSTypeContext.INSTANCE),
                                                    JSNamedTypeFactory.createNullType(source));
    }
    if (type instanceof JSUnionType) {
      List<JSType> kept = new ArrayList<>();
      for (JSType member : ((JSUnionType)type).getTypes()) {
        if (hasFact(member, fact, strictNullChecks)) kept.add(member);
      }
      // When every member is kept, the original union instance is returned instead of a rebuilt
      // one.
      if (kept.size() == ((JSUnionType)type).getTypes().size()) return type;
      // Example: string | number with TypeofEQString keeps only string, which is handed to
      // createUnionType as a one-element list; with TypeofEQSymbol nothing is kept and the result
      // is never.
      return kept.isEmpty() ? JSNamedTypeFactory.createNeverType(type.getSource())
                            : JSCompositeTypeFactory.createUnionType(type.getSource(), kept);
    }
    // A type that is not a union is kept whole or becomes never.
    return hasFact(type, fact, strictNullChecks) ? type : JSNamedTypeFactory.createNeverType(type.getSource());
  }

  private enum Kind {STRING, NUMBER, BIGINT, BOOLEAN, SYMBOL, OBJECT, FUNCTION, NULL, UNDEFINED, ANY, NEVER}

  /**
   * Order matters: never and the any-like types are checked before the primitives, and whatever
   * matches no earlier test counts as an object.
   */
  private static @NotNull Kind kindOf(@NotNull JSType type) {
    if (type instanceof TypeScriptNeverType) return Kind.NEVER;
    // Unknown types and generic parameters count as any, so hasFact keeps them under every fact.
    if (type instanceof JSAnyType || type instanceof JSUnknownType || type instanceof JSGenericParameterType) return Kind.ANY;
    if (type instanceof JSNullType) return Kind.NULL;
    // void is treated like undefined.
    if (type instanceof JSUndefinedType || type instanceof JSVoidType) return Kind.UNDEFINED;
    if (type instanceof JSStringType) return Kind.STRING;
    if (type instanceof JSNumberType) return Kind.NUMBER;
    if (type instanceof JSBigIntType) return Kind.BIGINT;
    if (type instanceof JSBooleanType) return Kind.BOOLEAN;
    if (type instanceof JSSymbolType) return Kind.SYMBOL;
    if (type instanceof JSFunctionType || type instanceof JSPrimitiveFunctionType) return Kind.FUNCTION;
    return Kind.OBJECT;
  }

  /**
   * Whether the value is falsy for every value of the type (0, "", false, 0n, null, undefined).
   */
  private static boolean isAlwaysFalsy(@NotNull JSType type, @NotNull Kind kind) {
    if (kind == Kind.NULL || kind == Kind.UNDEFINED) return true;
    if (type instanceof JSStringLiteralTypeImpl) return ((JSStringLiteralTypeImpl)type).getLiteral().isEmpty();
    if (type instanceof JSNumberLiteralTypeImpl) {
      double value = ((JSNumberLiteralTypeImpl)type).getLiteral();
      // Both 0 and -0 compare equal to 0, and NaN is also falsy, so number literals of these
      // values are always falsy.
      return value == 0 || Double.isNaN(value);
    }
    if (type instanceof JSBigIntLiteralTypeImpl) return ((JSBigIntLiteralTypeImpl)type).getLiteral().signum() == 0;
    if (type instanceof JSBooleanLiteralTypeImpl) return !((JSBooleanLiteralTypeImpl)type).getLiteral();
    // Non-literal primitives, objects and symbols are not always falsy.
    return false;
  }

  private static boolean canBeFalsy(@NotNull JSType type, @NotNull Kind kind) {
    if (isAlwaysFalsy(type, kind)) return true;
    if (type instanceof JSStringLiteralTypeImpl || type instanceof JSNumberLiteralTypeImpl ||
        type instanceof JSBigIntLiteralTypeImpl || type instanceof JSBooleanLiteralTypeImpl) {
      // A literal that is not always falsy is always truthy, so it cannot be falsy.
      return false;
    }
    return switch (kind) {
      // Wide string, number, bigint and boolean types include their falsy values; objects,
      // functions and symbols are always truthy.
      case STRING, NUMBER, BIGINT, BOOLEAN, ANY -> true;
      default -> false;
    };
  }

  private static boolean hasFact(@NotNull JSType type, @NotNull SimpleFact fact, boolean strictNullChecks) {
    Kind kind = kindOf(type);
    // never holds no value, so it is dropped under every fact, while any-like types are kept under
    // every fact.
    if (kind == Kind.NEVER) return false;
    if (kind == Kind.ANY) return true;
    boolean isNull = kind == Kind.NULL;
    boolean isUndefined = kind == Kind.UNDEFINED;
    boolean nullable = isNull || isUndefined;
    return switch (fact) {
      case TypeofEQString -> kind == Kind.STRING;
      case TypeofEQNumber -> kind == Kind.NUMBER;
      case TypeofEQBigInt -> kind == Kind.BIGINT;
      case TypeofEQBoolean -> kind == Kind.BOOLEAN;
      case TypeofEQSymbol -> kind == Kind.SYMBOL;
      // typeof null is object, so null is kept when the check was against object.
      case TypeofEQObject -> kind == Kind.OBJECT || isNull;
      // An object-kind type may be callable, so it is kept alongside function types.
      case TypeofEQFunction -> kind == Kind.FUNCTION || kind == Kind.OBJECT;
      case TypeofEQUndefined -> isUndefined;
      case TypeofNEString -> kind != Kind.STRING;
      case TypeofNENumber -> kind != Kind.NUMBER;
      case TypeofNEBigInt -> kind != Kind.BIGINT;
      case TypeofNEBoolean -> kind != Kind.BOOLEAN;
      case TypeofNESymbol -> kind != Kind.SYMBOL;
      case TypeofNEObject -> !isNull;
      case TypeofNEFunction -> kind != Kind.FUNCTION;
      case TypeofNEUndefined -> !isUndefined;
      // Without strict null checks every non-nullable type may hold null, so EQNull keeps them and
      // drops only undefined: string | undefined narrows to string, while with strict checks it
      // narrows to never.
      case EQNull -> isNull || !strictNullChecks && !nullable;
      case NENull -> !isNull;
      case EQUndefined -> isUndefined || !strictNullChecks && !nullable;
      case NEUndefined -> !isUndefined;
      // Under strict null checks only null and undefined remain; otherwise every member does.
      case EQUndefinedOrNull -> nullable || !strictNullChecks;
      case NEUndefinedOrNull -> !nullable;
      // Truthy drops only types every value of which is falsy, such as null, undefined or the
      // literal 0.
      case Truthy -> !isAlwaysFalsy(type, kind);
      case Falsy -> canBeFalsy(type, kind);
    };
  }
}
