/*
 * Final concrete number type that adds the TSNumberType interface to JSNumberType and makes both
 * constructors public.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSNumberType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public final class JSNumberTypeImpl extends JSNumberType implements TSNumberType {

  /**
   * A shared instance created once with forMethodCall set to true, an explicitly declared source
   * and the instance context, so code that needs such a number type can reuse this object.
   */
  public static final JSNumberTypeImpl NUMBER_EMPTY_EXPLICIT_TYPE =
    new JSNumberTypeImpl(true, JSTypeSource.EXPLICITLY_DECLARED, JSTypeContext.INSTANCE);

  public JSNumberTypeImpl(boolean forMethodCall, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(forMethodCall, source, staticOrInstance);
  }

  public JSNumberTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }
}
