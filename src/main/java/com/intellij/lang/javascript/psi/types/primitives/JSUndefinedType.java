/*
 * Represents the undefined type, with a flag that records whether it came from an optional
 * property. Its text is always "undefined", and any two instances count as equivalent whatever
 * their flag. It hashes by class alone, so instances that differ only in source or flag land in
 * the same hash bucket. It has no child types, and its record form is the empty record type.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSUndefinedType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSSpecialNamedTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSUtilType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSUndefinedType extends JSTypeBaseImpl implements JSUtilType, TSUndefinedType {
  /**
   * Set once in the constructor and carried over by copyWithNewSource. It plays no part in
   * equivalence or hashing.
   */
  private final boolean myFromOptionalProperty;

  @ApiStatus.Internal
  public JSUndefinedType(@NotNull JSTypeSource source) {
    this(source, false);
  }

  public JSUndefinedType(@NotNull JSTypeSource source, boolean fromOptionalProperty) {
    super(source);
    myFromOptionalProperty = fromOptionalProperty;
  }

  public boolean isFromOptionalProperty() {
    return myFromOptionalProperty;
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    builder.append("undefined");
  }

  @Override
  protected int hashCodeImpl() {
    // The hash depends only on the class. This stays consistent with isEquivalentToWithSameClass,
    // which treats every pair of instances as equal.
    return getClass().hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(final @NotNull JSType elementType,
                                                 final @NotNull ProcessingContext processingContext) {
    // in JavaScript, undefined is not directly assignable to special named (primitive) types
    if (isJavaScript() && elementType instanceof JSSpecialNamedTypeImpl) {
      return false;
    }

    // In other dialects, or for element types that are not special named types, the base class
    // decides.
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(final @NotNull JSType type, final @Nullable ProcessingContext processingContext, boolean allowResolve) {
    return true;
  }

  @Override
  protected @NotNull JSUndefinedType copyWithNewSource(final @NotNull JSTypeSource source) {
    // Keeps the optional-property flag so that replacing the source does not lose where the type
    // came from.
    return new JSUndefinedType(source, myFromOptionalProperty);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // Having no members, undefined maps to the shared empty record rather than building a new one.
    return emptyRecordType();
  }
}
