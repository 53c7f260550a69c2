/*
 * A union of contextual types that rebuilds itself through the contextual factory, so
 * transformations keep its members unmerged, and it accepts a value when any member accepts it.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JSContextualUnionTypeImpl extends JSCompositeTypeBaseImpl implements JSContextualUnionType {
  JSContextualUnionTypeImpl(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> types) {
    super(source, types);
  }

  @Override
  protected @NotNull JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, boolean isSimpleTransformer) {
    // Copies and transformations both go through the same dedupe, which turns an empty list into
    // never and a single member into itself.
    return JSCompositeTypeFactory.createContextualUnionType(transformedTypes, newSource);
  }

  /**
   * A value fits when it fits one of the contextual types.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    for (JSType type : getTypes()) {
      if (type.isDirectlyAssignableType(elementType, processingContext)) return true;
    }
    return false;
  }
}
