/*
 * Function-valued property signature: a PropertySignatureImpl that also implements
 * JSRecordType.FunctionMember, with constructors that only forward to the superclass.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FunctionSignatureImpl extends PropertySignatureImpl implements JSRecordType.FunctionMember {

  public FunctionSignatureImpl(@NotNull String name, @Nullable JSType type, boolean optional, boolean isReadonly) {
    super(name, type, optional, isReadonly);
  }

  /**
   * Passes null and false for the two superclass arguments that the other constructors do not
   * expose, along with the given member source.
   */
  public FunctionSignatureImpl(@NotNull String name,
                               boolean privateName,
                               int privateNameDepth,
                               boolean isReadonly,
                               @Nullable JSType type,
                               boolean optional,
                               @NotNull JSRecordType.MemberSource source) {
    super(name, privateName, privateNameDepth, isReadonly, type, null, optional, false, source);
  }

  /**
   * Takes the same data as the constructor above minus the source, but in a different parameter
   * order: type, optional and readonly come before privateName and the depth.
   */
  public FunctionSignatureImpl(@NotNull String name,
                               @Nullable JSType type,
                               boolean optional,
                               boolean readonly,
                               boolean privateName,
                               int depth) {
    super(name, privateName, depth, readonly, type, optional);
  }
}
