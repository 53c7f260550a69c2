/*
 * An immutable index signature that stores its parameter type, member type, member source and
 * computed-property flag. Either type may be stored as null, and the getters then report the
 * simple any type.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IndexSignatureImpl implements IndexSignatureCommonImpl {
  /**
   * Null stands for the simple any type, which getMemberParameterType returns in its place.
   */
  private final @Nullable JSType parameterType;
  private final @Nullable JSType type;
  private final boolean myIsForComputedProperty;
  private final JSRecordType.@NotNull MemberSource mySource;

  public IndexSignatureImpl(
    @Nullable JSType parameterType,
    @Nullable JSType type,
    @Nullable PsiElement singleSource,
    boolean isForComputedProperty) {
    // Wraps the single PSI element, which may be null, into a member source through the factory.
    this(parameterType, type, JSRecordMemberSourceFactory.createSource(singleSource), isForComputedProperty);
  }

  public IndexSignatureImpl(
    @Nullable JSType parameterType,
    @Nullable JSType type,
    @NotNull JSRecordType.MemberSource source,
    boolean isForComputedProperty) {
    mySource = source;
    this.parameterType = parameterType;
    this.type = type;
    myIsForComputedProperty = isForComputedProperty;
  }

  @Override
  public @NotNull JSType getMemberParameterType() {
    // Never returns null, so the shared default methods can call type methods on the result
    // without checks.
    return parameterType != null ? parameterType : JSAnyType.getSimple();
  }

  @Override
  public @NotNull JSType getMemberType() {
    return type != null ? type : JSAnyType.getSimple();
  }

  @Override
  public JSRecordType.@NotNull MemberSource getMemberSource() {
    return this.mySource;
  }

  @Override
  public boolean isForComputedProperty() {
    return myIsForComputedProperty;
  }
}
