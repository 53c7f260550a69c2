/*
 * Concrete final symbol type that also implements TSESSymbolType. Both JSSymbolType constructors
 * become public: one takes a flag, source and context, and one reads a serialized stream.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.javascript.types.TSESSymbolType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.text.CharacterIterator;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;

@ApiStatus.Internal
public final class JSSymbolTypeImpl extends JSSymbolType implements TSESSymbolType {

  public JSSymbolTypeImpl(boolean primitive, @NotNull final JSTypeSource source, @NotNull final JSTypeContext staticOrInstance) {
    super(primitive, source, staticOrInstance);
  }

  public JSSymbolTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

}
