/*
 * Supplies the shared behaviour of index-signature members of record types. The key type comes
 * from the parameter type. Text renders as a bracketed parameter followed by the member type. The
 * other methods visit the two types, compare them and hash them, and copy the member when a type
 * transform changes something. Implementations supply only the parameter type, the member type,
 * the member source and the computed-property flag; every default method reads them through those
 * getters.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IndexSignatureCommonImpl extends JSRecordType.IndexSignature {
  @Override
  default @Nullable JSType getKeyType() {
    // A string parameter type is returned as is, and a number one too unless the single source
    // element is a TypeScriptEnum; that enum case and any other parameter type yield null.
    JSType type = getMemberParameterType();
    if (type instanceof JSStringType) {
      return type;
    }
    if (type instanceof JSNumberType) {
      PsiElement singleElement = getMemberSource().getSingleElement();
      if (!(singleElement instanceof TypeScriptEnum)) {
        return type;
      }
    }
    return null;
  }

  @Override
  @SuppressWarnings("StringConcatenationInFormat")
  default void appendMemberPresentation(@NotNull final JSType.TypeTextFormat format, @NotNull final JSTypeTextBuilder builder, @NotNull final String typeSeparator, char quote) {
    // The parameter name is always the fixed "p": with separator ": ", a string parameter and a
    // number type, the text is "[p: string]: number".
    builder.append("[");
    builder.append("p");
    builder.append(typeSeparator);
    getMemberParameterType().buildTypeText(format, builder);
    builder.append("]");

    builder.append(typeSeparator);
    getMemberType().buildTypeText(format, builder);
  }


  @Override
  default void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    getMemberParameterType().accept(visitor);
    getMemberType().accept(visitor);
  }

  @Override
  default boolean isEquivalentTo(
    JSRecordType.TypeMember otherRaw,
    @Nullable ProcessingContext context,
    boolean allowResolve
  ) {
    // Identical references short-circuit before any type comparison.
    if (otherRaw == this) {
      return true;
    }
    // Only the parameter and member types are compared; the source and the computed-property flag
    // do not affect equivalence.
    if (otherRaw instanceof JSRecordType.IndexSignature other) {
      return getMemberParameterType().isEquivalentTo(other.getMemberParameterType(), context, allowResolve)
             && getMemberType().isEquivalentTo(other.getMemberType(), context, allowResolve);
    }
    else {
      return false;
    }
  }

  default void appendMemberPresentation(@NotNull JSType.TypeTextFormat format, @NotNull StringBuilder builder, @NotNull String typeSeparator, char quote) {
    // Renders into a temporary JSTypeTextStringBuilder and copies its result, so both overloads
    // produce identical text.
    JSTypeTextStringBuilder jsTypeTextStringBuilder = new JSTypeTextStringBuilder();
    appendMemberPresentation(format, jsTypeTextStringBuilder, typeSeparator, quote);
    builder.append(jsTypeTextStringBuilder.getResult());
  }

  @Override
  @SuppressWarnings({"ConstantConditions"})
  default @NotNull JSRecordType.IndexSignature copyTypeHierarchy(
    @NotNull Function<? super @Nullable JSType, ? extends @Nullable JSType> childTransform) {
    JSType oldMemberParameterType = getMemberParameterType();
    JSType newMemberParameterType = JSTypeUtils.transformTypeHierarchySafe(oldMemberParameterType, childTransform);
    JSType oldType = getMemberType();
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);
    final JSRecordType.MemberSource oldMemberSource = getMemberSource();
    JSRecordType.MemberSource memberSource = JSRecordTypeImpl.getUpdatedTypeMemberSource(oldMemberSource, childTransform);

    // Reference comparisons: when the transform returns the same instances for both types and the
    // source, this object is reused; otherwise a new IndexSignatureImpl keeps the
    // computed-property flag.
    if (oldMemberParameterType != newMemberParameterType || oldType != newType || oldMemberSource != memberSource) {
      return new IndexSignatureImpl(newMemberParameterType, newType, memberSource, isForComputedProperty());
    }
    return this;
  }

  @Override
  default int getMemberHashCode() {
    // Including getClass means equivalent signatures of different implementing classes usually
    // hash differently.
    return Objects.hash(getClass(), getMemberParameterType(), getMemberType());
  }
}
