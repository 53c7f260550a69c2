/*
 * Concrete final string type that also implements TSStringType and makes both JSStringType
 * constructors public. Instances are built from a flag, source and context, or from a serialized
 * stream.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSStringType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public final class JSStringTypeImpl extends JSStringType implements TSStringType {

  /**
   * Shared explicitly declared instance; its flag is true, so the non-ECMA simple text is string.
   */
  public static final JSStringTypeImpl STRING_EMPTY_EXPLICIT_TYPE =
    new JSStringTypeImpl(true, JSTypeSource.EXPLICITLY_DECLARED, JSTypeContext.INSTANCE);

  public JSStringTypeImpl(boolean primitive, @NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(primitive, source, staticOrInstance);
  }

  public JSStringTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

}
