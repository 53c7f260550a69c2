/*
 * Narrows a type on the branch where a tested value was truthy, or on the branch where it was
 * falsy, as chosen by myAssumeTrue. Null or undefined JavaScript types are widened to any. Other
 * types keep only the parts carrying the Truthy or Falsy fact, and the context then handles a
 * never result. On the true branch the inferred decorations also gain not-null and not-undefined.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeFacts;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardChecker;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JSNarrowTypeByTruthinessOperation extends JSConditionalTypeOperationBase {

  public JSNarrowTypeByTruthinessOperation(final @NotNull JSTypeOperation prev, boolean assumeTrue) {
    super(prev, assumeTrue);
  }

  @Override
  protected @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    // Null or undefined types that report isJavaScript are widened to any from the same source
    // instead of being filtered.
    if (JSTypeUtils.isNullOrUndefinedType(type) && type.isJavaScript()) {
      return JSAnyType.get(type.getSource());
    }
    else {
      // Strict null checks and the context element are passed on to the fact filter.
      // processNeverType receives both the original and the filtered type, so it can decide what
      // to return when nothing is left.
      JSType resultType = JSTypeFacts.TYPE_FACTS.getTypeWithFact(type, myAssumeTrue ? JSTypeFacts.SimpleFact.Truthy : JSTypeFacts.SimpleFact.Falsy,
                                                     context.getContextElement(), context.strictNullChecks());
      return context.processNeverType(type, resultType);
    }
  }

  @Override
  protected @NotNull Set<JSDecoratedType.TypeDecoration> inferTypeDecoratorsImpl(@NotNull JSInferDecoratorsContext context) {
    Set<JSDecoratedType.TypeDecoration> prev = super.inferTypeDecoratorsImpl(context);
    // A falsy value may still be null or undefined, so the false branch adds no decorations.
    if (!myAssumeTrue) {
      return prev;
    }
    // A truthy value is neither null nor undefined, so those decorations are merged into the
    // inherited ones.
    return mergeSimilarDecorators(JSTypeGuardChecker.NOTNULL_NOTUNDEFINED, prev);
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    // Operation has no state of its own beyond myAssumeTrue, so all instances are equal
    return true;
  }
}
