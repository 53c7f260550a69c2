/*
 * Immutable CallSignatureCommonImpl implementation that stores the construct flag and function
 * type given at construction; all other behavior comes from the interface defaults.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;

import org.jetbrains.annotations.NotNull;

public final class CallSignatureImpl implements CallSignatureCommonImpl {
  private final boolean hasNew;
  private final @NotNull JSFunctionType functionType;

  public CallSignatureImpl(boolean hasNew, @NotNull JSFunctionType functionType) {
    this.hasNew = hasNew;
    this.functionType = functionType;
  }

  @Override
  public boolean hasNew() {
    return hasNew;
  }

  @Override
  public @NotNull JSFunctionType getFunctionType() {
    return functionType;
  }

  /**
   * The member source is not stored but rebuilt on every call from the function type's source
   * element.
   */
  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    return JSRecordMemberSourceFactory.createSource(functionType.getSource().getSourceElement());
  }
}
