/*
 * The type-level view of a parameter, with helpers for the inferred type, for copying and for
 * hashing.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.util.Function;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter seen by the type system: name, type and the optional and rest flags.
 */
public interface JSParameterTypeDecorator extends JSParameterItem {
  /**
   * Redeclared abstract so the inherited default, which asks getTypeDecorator, no longer applies
   * here.
   */
  @Override
  @Nullable JSType getSimpleType();

  /**
   * For an optional parameter the simple type is passed through wrapWithUndefined; otherwise it is
   * returned unchanged, null included.
   */
  default @Nullable JSType getInferredType() {
    JSType type = getSimpleType();
    return isOptional() ? JSTypeGuardUtil.wrapWithUndefined(type, null) : type;
  }

  boolean isExplicitlyDeclared();

  @NotNull JSParameterTypeDecorator copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform);

  /**
   * Hashes the name, the simple type and both flags; isExplicitlyDeclared is left out, so
   * decorators that differ only there hash alike.
   */
  default int getDecoratorHashCode() {
    return Objects.hash(getName(), getSimpleType(), isOptional(), isRest());
  }
}
