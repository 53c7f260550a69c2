/*
 * Turns the type awaited from a promise into a concrete type during substitution. The base type is
 * substituted first; a promise result yields its component type. A result that still holds a
 * foreign generic parameter is wrapped as an awaited type for later resolution. Any other result
 * is returned unchanged.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Its responsibility is to "unwrap" substituted type as {@code U} from {@code Promise<U>} source.
 */
public final class JSUnwrapPromiseType extends JSApplyTypeBase {
  public JSUnwrapPromiseType(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    super(baseType, source);
  }

  public JSUnwrapPromiseType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  /**
   * Factory hook that returns an instance of the same class.
   */
  @Override
  protected @NotNull JSApplyTypeBase create(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    return new JSUnwrapPromiseType(baseType, source);
  }

  @Override
  public @NotNull JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // The base type is substituted in the given context before unwrapping.
    JSType substituted = getBaseType().substitute(context);
    // For example, a base `Promise<T>` substituted with T as string becomes `Promise<string>`,
    // which unwraps to string.
    JSType unwrapped = JSTypeUtils.getPromiseComponentTypeOrNull(substituted);
    if (unwrapped != null) return unwrapped;
    if (JSTypeUtils.hasForeignGenericParameter(substituted)) {
      return JSCompositeTypeFactory.createAwaitedType(substituted, getSource());
    }
    return substituted;
  }
}
