/*
 * The readonly form of the primitive array type. It keeps all assignability and text rendering
 * from JSPrimitiveArrayType and only reports isReadonly as true, which asGenericType carries into
 * the generic array it builds.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

final public class JSPrimitiveReadonlyArrayType extends JSPrimitiveArrayType{
  public JSPrimitiveReadonlyArrayType(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  public JSPrimitiveReadonlyArrayType(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  @Override
  public boolean isReadonly() {
    return true;
  }
}
