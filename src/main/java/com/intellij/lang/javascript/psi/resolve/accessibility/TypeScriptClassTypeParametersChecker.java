/*
 * Reports a TypeScript type parameter as not accessible when it belongs to a class or has no
 * owner, and takes part only in resolves whose handler processes statics.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptClassTypeParametersChecker extends JSAccessibilityChecker {
  public static final JSAccessibilityChecker INSTANCE = new TypeScriptClassTypeParametersChecker();

  @Override
  public boolean isAvailable(AccessibilityProcessingHandler handler, SinkResolveProcessor<?> resolveProcessor) {
    return handler.isProcessStatics();
  }

  @Override
  protected JSResolveResult.@Nullable ProblemKind checkImpl(@Nullable PsiElement place, @NotNull PsiElement element) {
    if (element instanceof TypeScriptTypeParameter) {
      TypeScriptTypeParameterListOwner owner = ((TypeScriptTypeParameter)element).getOwner();

      // Type parameters with any other owner pass; e.g. T declared on class A<T> is rejected here.
      if (owner == null || owner instanceof TypeScriptClass) return JSResolveResult.ProblemKind.ELEMENT_IS_NOT_ACCESSIBLE;
    }
    return null;
  }

  @Override
  protected Class<? extends JSElement> @NotNull [] getSuitableClasses() {
    // Builds a fresh single-element array on each call; check() uses it to skip every element that
    // is not a type parameter.
    return new Class[]{TypeScriptTypeParameter.class};
  }
}
