/*
 * Represents the null type: its text and default value are both "null", it has no child types, and
 * its record view has no members. All instances of the class hash alike and count as equivalent to
 * one another whatever their source, while TypeScript assignability depends only on whether the
 * source is strict.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSNullType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSNullType extends JSTypeBaseImpl implements JSUtilType, TSNullType {
  @ApiStatus.Internal
  public JSNullType(JSTypeSource source) {
    super(source);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull final JSTypeTextBuilder builder) {
    builder.append("null");
  }

  @Override
  protected int hashCodeImpl() {
    // Hashing on the class alone keeps the hash consistent with isEquivalentToWithSameClass, which
    // treats every pair of null types as equal.
    return getClass().hashCode();
  }

  protected boolean isDirectlyAssignableTypeImpl(@NotNull final JSType elementType, @NotNull final ProcessingContext processingContext) {
    // The element type is not consulted in TypeScript: with a strict source nothing is assignable,
    // and otherwise everything is.
    if (isTypeScript()) return !isSourceStrict();
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  public boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    return true;
  }

  public void acceptChildren(@NotNull final JSRecursiveTypeVisitor visitor) {
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull final JSTypeSource source) {
    return new JSNullType(source);
  }

  @Override
  public @NotNull String getDefaultValue() {
    return "null";
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return emptyRecordType();
  }
}
