/*
 * Wraps a type together with a type to use as `this`, so that evaluating it yields the wrapped
 * type under an evaluation context whose this-context is the given type. Visiting, equivalence and
 * hashing all treat the pair as two ordered children: the wrapped type first, then the this-type.
 */
package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationResultElement;
import com.intellij.lang.javascript.psi.resolve.complexity.JSEvaluationTask;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSApplyThisContextType
  extends JSEvaluableOnlyTypeBase
  implements JSEvaluableOnlyType {
  /**
   * The type produced by evaluation; the this-type only changes the context it is evaluated in.
   */
  @NotNull private final JSType myType;
  @NotNull private final JSType myThisType;

  JSApplyThisContextType(@NotNull JSType type, @NotNull JSType thisType, @NotNull JSTypeSource source) {
    super(source);

    myType = type;
    myThisType = thisType;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myType.accept(visitor);
    myThisType.accept(visitor);
  }

  @Override
  @NotNull
  protected JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSApplyThisContextType(myType, myThisType, source);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myType, myThisType);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(
    @NotNull JSType type,
    @Nullable ProcessingContext context,
    boolean allowResolve
  ) {
    // Both parts must match positionally, and the cast relies on the argument being of this same
    // class.
    return myType.isEquivalentTo(((JSApplyThisContextType) type).myType, context, allowResolve) &&
           myThisType.isEquivalentTo(((JSApplyThisContextType) type).myThisType, context, allowResolve);
  }

  @Override
  public @NotNull JSEvaluationTask evaluate(@NotNull JSEvaluateContext evaluateContext) {
    // Returns myType as the result element, paired with the context from withThisContext, so
    // myThisType is the this-context attached to that result.
    return new JSEvaluationResultElement(myType, false, evaluateContext.withThisContext(myThisType));
  }
}
