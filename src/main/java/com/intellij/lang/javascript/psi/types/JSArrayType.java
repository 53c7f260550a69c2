package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

public interface JSArrayType extends JSType {
  /**
   * The element type.
   */
  default @NotNull JSType getType() {
    // Without an override the element type is any, with this type's source.
    return JSAnyType.get(getSource());
  }

  boolean isPrimitive();

  @NotNull JSGenericTypeImpl asGenericType();

  default boolean isReadonly() {
    return false;
  }

  /**
   * The name of the built-in type the array type stands for: {@code Array}, or {@code ReadonlyArray} for a
   * read-only one.
   */
  default @NotNull String getTypeName() {
    return isReadonly() ? "ReadonlyArray" : "Array";
  }

  /**
   * Builds the {@code Array<T>} or {@code ReadonlyArray<T>} form of array types.
   */
  final class GenericArrayBuilder {
    private GenericArrayBuilder() {
    }

    public static @NotNull JSGenericTypeImpl getGenericType(@NotNull JSType arrayType, @NotNull JSType componentType, boolean isReadonly) {
      JSTypeSource source = arrayType.getSource();
      // The base is named by text only; the generic takes the source of the array type.
      JSType base = new JSTypeImpl(isReadonly ? "ReadonlyArray" : "Array", source, JSTypeContext.INSTANCE);
      return new JSGenericTypeImpl(source, base, componentType);
    }
  }

  /**
   * Whether a generic type is an instantiation of Array or ReadonlyArray.
   */
  static boolean isGenericArray(@NotNull JSGenericTypeImpl type) {
    JSType base = type.getType();
    // A generic whose base is itself an array type also counts, as well as the two names.
    return base instanceof JSArrayType ||
           JSNamedType.isNamedTypeWithName(base, "Array") ||
           JSNamedType.isNamedTypeWithName(base, "ReadonlyArray");
  }
}
