/*
 * Final concrete bigint type that joins the JSBigIntType behaviour with the TSBigIntType
 * interface. It adds no logic, and its two public constructors forward unchanged, so code outside
 * the package can create instances that the base class only allows through protected constructors.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSBigIntType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public final class JSBigIntTypeImpl extends JSBigIntType implements TSBigIntType {
  public JSBigIntTypeImpl(boolean forMethodCall, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(forMethodCall, source, staticOrInstance);
  }

  public JSBigIntTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }
}
