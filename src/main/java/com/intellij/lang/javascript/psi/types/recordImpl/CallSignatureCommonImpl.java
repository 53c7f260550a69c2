/*
 * Default behavior shared by call and construct signatures of record types, built only on the
 * hasNew and getFunctionType accessors that implementors supply. Copying, text output, child
 * visiting, equivalence and hashing all delegate to the wrapped function type. The hasNew flag
 * marks a construct signature, which prints a leading new.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSFunctionTypeImpl;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CallSignatureCommonImpl extends JSRecordType.CallSignature {
  @Override
  default @NotNull JSRecordType.CallSignature copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    JSFunctionType oldType = getFunctionType();
    JSType newType = JSTypeUtils.transformTypeHierarchySafe(oldType, childTransform);
    // Returning the same instance when the transform changed nothing lets callers detect an
    // unchanged hierarchy by identity and avoids allocating.
    if (oldType == newType) {
      return this;
    }
    // A transform may yield a non-function type. It is wrapped in a JSFunctionTypeImpl built from
    // its source, with an empty list and null as the other arguments, so the cast below holds.
    if (!(newType instanceof JSFunctionType)) {
      //not something to be casted to JSFunctionTypeImpl, but still should not be lost.
      newType = new JSFunctionTypeImpl(newType.getSource(), Collections.emptyList(), null);
    }
    return new CallSignatureImpl(hasNew(), ((JSFunctionType)newType));
  }

  /**
   * Writes new first for a construct signature, then the function type text; the cast requires
   * getFunctionType to return a JSFunctionTypeImpl.
   */
  @Override
  default void appendMemberPresentation(@NotNull JSType.TypeTextFormat format, @NotNull JSTypeTextBuilder builder,
                                        @NotNull String typeSeparator, char quote) {
    if (hasNew()) {
      builder.append("new");
    }
    ((JSFunctionTypeImpl)getFunctionType()).buildTypeTextImpl(format, builder, false);
  }

  @Override
  default void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    getFunctionType().accept(visitor);
  }

  @Override
  default boolean isEquivalentTo(@Nullable JSRecordType.TypeMember memberObj, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    if (memberObj == this) return true;
    // Any CallSignature implementation can match, not only this one: the new flags must agree and
    // the function types must be equivalent.
    if (memberObj instanceof JSRecordType.CallSignature otherSignature) {
      return otherSignature.hasNew() == hasNew() &&
             otherSignature.getFunctionType().isEquivalentTo(getFunctionType(), processingContext, allowResolve);
    }
    return false;
  }

  @Override
  default int getMemberHashCode() {
    return Objects.hash(getClass(), getFunctionType(), hasNew());
  }
}
