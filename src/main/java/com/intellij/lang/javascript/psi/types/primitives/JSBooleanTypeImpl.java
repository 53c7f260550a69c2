/*
 * Final concrete boolean type that adds the TSBooleanType interface to JSBooleanType and exposes
 * both of its constructors publicly.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSBooleanType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public final class JSBooleanTypeImpl extends JSBooleanType implements TSBooleanType {

  /**
   * A single shared instance, built with forMethodCall set to true, an explicitly declared source
   * and the instance context, so callers can reuse it instead of allocating an equal boolean type
   * each time.
   */
  public static final JSBooleanTypeImpl BOOLEAN_EMPTY_EXPLICIT_TYPE =
    new JSBooleanTypeImpl(true, JSTypeSource.EXPLICITLY_DECLARED, JSTypeContext.INSTANCE);

  public JSBooleanTypeImpl(boolean forMethodCall, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(forMethodCall, source, staticOrInstance);
  }

  public JSBooleanTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }
}
