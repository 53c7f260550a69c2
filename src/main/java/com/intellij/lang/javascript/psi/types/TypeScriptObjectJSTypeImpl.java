/*
 * Models the TypeScript non-primitive object type as a named special type. It prints as "object",
 * or as "Object" in the resolved text format. Primitives are never assignable to it, and null or
 * undefined are accepted only when strict null checks are off, unless both types are JavaScript.
 * Its record view is always empty.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptObjectJSTypeImpl extends JSSpecialNamedTypeImpl {

  public TypeScriptObjectJSTypeImpl(@NotNull JSTypeSource typeSource, @NotNull CharacterIterator inputStream) {
    super(typeSource, inputStream);
  }

  public TypeScriptObjectJSTypeImpl(@NotNull JSTypeSource source, @NotNull JSTypeContext staticOrInstance) {
    super(source, staticOrInstance);
  }

  @Override
  public void buildTypeTextImpl(@NotNull TypeTextFormat format,
                                @NotNull JSTypeTextBuilder builder) {
    if (format == TypeTextFormat.RESOLVED) {
      builder.append("Object");
    }
    else {
      builder.append("object");
    }
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    elementType = elementType.substitute(processingContext);

    // Any primitive source type is rejected outright, whatever the null-check setting.
    if (elementType instanceof JSPrimitiveType) return false;

    if (elementType instanceof JSNullType ||
        elementType instanceof JSUndefinedType) {
      // If either side comes from TypeScript, null and undefined are assignable only when strict
      // null checks are off. If both sides are JavaScript, control falls through to the final
      // check, which accepts them.
      if (!isJavaScript() || !elementType.isJavaScript()) return !JSTypeCastUtil.strictNullChecks(processingContext);
    }

    // Every other type is accepted, except the TypeScript unknown instance.
    return elementType != JSUnknownType.TS_INSTANCE;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The object type exposes no members, so its record view has no properties or signatures.
    return emptyRecordType();
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptObjectJSTypeImpl(source, getTypeContext());
  }
}
