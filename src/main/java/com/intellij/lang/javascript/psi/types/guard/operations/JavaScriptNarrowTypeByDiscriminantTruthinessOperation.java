/*
 * Extends TypeScript narrowing by discriminant truthiness for JavaScript. When the parent leaves
 * the type unchanged or narrows it to never, a check assumed true adds the tested property to the
 * type through appendProperty, with the navigation element, while a check assumed false keeps the
 * original type.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JavaScriptNarrowTypeByDiscriminantTruthinessOperation extends TypeScriptNarrowTypeByDiscriminantTruthinessOperation {
  /**
   * Passed on to appendProperty; may be null.
   */
  @Nullable
  private final PsiElement myNavigationElement;

  public JavaScriptNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev,
                                                               @NotNull String propertyName,
                                                               @Nullable PsiElement navigationElement,
                                                               boolean assumeTrue,
                                                               boolean elvis) {
    super(prev, propertyName, assumeTrue, elvis);
    myNavigationElement = navigationElement;
  }

  @Override
  public @NotNull JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType type) {
    final JSType basic = super.applyForPrevType(context, type);
    // Identity comparison: the parent returning the same instance counts as no narrowing, just
    // like a never result.
    if (basic == type || basic instanceof TypeScriptNeverType) {
      return myAssumeTrue
             ? JSTypeGuardUtil.appendProperty(type, myPropertyName, myNavigationElement, context.getContextElement())
             : type;
    }
    return basic;
  }
}
