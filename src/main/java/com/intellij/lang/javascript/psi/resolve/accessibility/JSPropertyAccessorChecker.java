/*
 * Decides whether a resolved getter, setter or accessor property is used against its direction.
 * Writing to something that only has a getter gives PROPERTY_IS_READ_ONLY, and reading something
 * that only has a setter gives PROPERTY_IS_WRITE_ONLY. getPropertyAccessError gets the read or
 * write direction of the reference from doSetterProcessing. It then applies these rules to
 * JSFunction elements and, separately, to JSProperty elements, returning null when there is no
 * problem.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector.Access;
import com.intellij.lang.javascript.findUsages.JSReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSPropertyAccessorChecker {
  @Nullable
  public static JSResolveResult.ProblemKind getPropertyAccessError(@Nullable final PsiElement place, @NotNull final PsiElement element, final boolean isCompletion) {
    if (place instanceof JSProperty) return null;

    if (place != null && element instanceof JSFunction) {
      final JSFunction function = (JSFunction)element;
      // Function expressions and plain functions are skipped; only declared get or set accessors
      // are checked.
      if (!(element instanceof JSFunctionExpression) && (function.isGetProperty() || function.isSetProperty())) {
        final Access context = doSetterProcessing(place, isCompletion);
        // A place that is itself a setter counts as a write even when the detector reports a read.
        if (context == Access.Write || place instanceof JSFunction && ((JSFunction)place).isSetProperty()) {
          if (function.isGetProperty()) {
            boolean canNeverHaveSetter = false;
            // During completion, a getter used as a bare statement is not reported when its
            // containing class has no setter of the same name.
            if (isCompletion && place.getParent() instanceof JSExpressionStatement) {
              JSClass aClass = JSUtils.getMemberContainingClass(function);

              // base member does not have setter and we could never declare setter
              canNeverHaveSetter = aClass != null && aClass.findFunctionByNameAndKind(function.getName(), JSFunction.FunctionKind.SETTER) == null;
            }
            if (!canNeverHaveSetter) {
              return JSResolveResult.ProblemKind.PROPERTY_IS_READ_ONLY;
            }
          }
        }
        else if (context == Access.Read && function.isSetProperty() && !(place instanceof PsiFile) && !(place instanceof JSClass)) {
          return JSResolveResult.ProblemKind.PROPERTY_IS_WRITE_ONLY;
        }
      }
    }
    if (place != null && element instanceof JSProperty) {
      final JSProperty property = (JSProperty)element;
      final Access context = doSetterProcessing(place, isCompletion);
      if (context == Access.Write && property.isGetProperty()) {
        return JSResolveResult.ProblemKind.PROPERTY_IS_READ_ONLY;
      }
      else if (context == Access.Read && property.isSetProperty()) {
        return JSResolveResult.ProblemKind.PROPERTY_IS_WRITE_ONLY;
      }
    }
    return null;
  }

  /**
   * In completion, a reference standing alone as an expression statement is treated as a write;
   * otherwise the read-write detector decides, and a null place defaults to Read.
   */
  private static @NotNull Access doSetterProcessing(final @Nullable PsiElement place, final boolean isCompletionProcessor) {
    final Access context;
    if (isCompletionProcessor && place != null && place.getParent() instanceof JSExpressionStatement) {
      context = Access.Write;
    }
    else {
      context = (place != null ) ? JSReadWriteAccessDetector.ourInstance.getExpressionAccess(place):Access.Read;
    }
    return context;
  }
}
