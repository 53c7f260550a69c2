package com.intellij.lang.javascript.psi;

import java.util.List;
import java.util.Set;

/**
 * Names of built-in types that the type system treats specially.
 */
public final class JSCommonTypeNames {
  /**
   * The types every key of an object is one of.
   */
  public static final List<String> KEYOF_TYPES = List.of("string", "number", "symbol");

  /**
   * The global interfaces that members of functions come from.
   */
  public static final Set<String> FUNCTION_CLASS_NAMES = Set.of("Function", "CallableFunction", "NewableFunction");

  /**
   * The global classes whose instances are array-like: indexed by number, with a length.
   */
  public static final Set<String> ARRAY_LIKE_CLASSES = Set.of(
    "Array", "ReadonlyArray", "ConcatArray", "ArrayLike", "String", "Arguments", "IArguments",
    "Int8Array", "Uint8Array", "Uint8ClampedArray", "Int16Array", "Uint16Array", "Int32Array", "Uint32Array",
    "Float32Array", "Float64Array", "BigInt64Array", "BigUint64Array");

  /**
   * Type names of JSDoc and TypeScript that name no declaration, so a type text has no reference for them.
   */
  public static final Set<String> NON_REFERENCE_TYPES = Set.of(
    "*", "?", "any", "unknown", "never", "void", "undefined", "null", "string", "number", "boolean", "bigint", "symbol",
    "object", "function", "this", "true", "false");

  /**
   * Set.of gives immutable sets and throws on a duplicate when the class loads, so add each name
   * once. Constants only; never instantiated.
   */
  private JSCommonTypeNames() {
  }
}
