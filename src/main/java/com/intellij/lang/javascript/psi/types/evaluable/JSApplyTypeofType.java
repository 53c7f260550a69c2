/*
 * Specializes the apply-type base by adjusting assignability. A namespace in static context is
 * converted to its instance-context copy and checked against the base type, while every other
 * element type goes to the inherited check.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;

public final class JSApplyTypeofType
  extends JSApplyTypeBase {
  public JSApplyTypeofType(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    super(baseType, source);
  }

  public JSApplyTypeofType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(
    @NotNull final JSType elementType,
    @NotNull final ProcessingContext processingContext
  ) {
    // a static namespace is compared by its instance side
    if (elementType instanceof JSNamespace jsNamespace && jsNamespace.getJSContext() == JSContext.STATIC) {
      // For example, a namespace whose context is STATIC is copied with JSContext.INSTANCE, and
      // that copy, not the original, is passed to the base type's check. The inherited check is
      // skipped in this case.
      final JSNamespace instance = JSNamedTypeFactory.copyWithJSContext(jsNamespace, JSContext.INSTANCE);
      return myType.isDirectlyAssignableType(instance, processingContext);
    }
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected @NotNull JSApplyTypeBase create(@NotNull JSType baseType, @NotNull JSTypeSource source) {
    return new JSApplyTypeofType(baseType, source);
  }
}
