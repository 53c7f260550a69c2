/*
 * Return type of an async function that becomes a Promise when substituted. New instances are
 * built through createInstance.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The return type of an async function: a promise of what its body returns.
 */
public final class JSAsyncReturnType extends JSFunctionReturnWrapperType {
  public JSAsyncReturnType(@NotNull JSTypeSource source, @Nullable JSType innerType) {
    super(source, innerType);
  }

  public JSAsyncReturnType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected JSType createInstance(@NotNull JSTypeSource source, @Nullable JSType type) {
    return new JSAsyncReturnType(source, type);
  }

  @Override
  protected String getPrefix() {
    return "async";
  }

  @Override
  protected JSType doSubstitute(@Nullable JSType type, @NotNull JSTypeSource source, JSTypeSubstitutionContext context) {
    // Substitutes the inner type when a context is given, and a null result becomes any. A type
    // that is already a promise comes back unchanged, so Promise<string> is not nested into
    // Promise<Promise<string>>. Anything else becomes a Promise of the type with its literal types
    // widened.
    JSType result = type != null && context != null ? context.substituteNested(type) : type;
    if (result == null) result = JSAnyType.get(source);
    if (JSTypeUtils.getPromiseComponentTypeOrNull(result) != null) return result;
    JSType promise = JSNamedTypeFactory.createType("Promise", source, JSTypeContext.INSTANCE);
    return new JSGenericTypeImpl(source, promise, JSTypeUtils.widenLiteralTypes(result));
  }
}
