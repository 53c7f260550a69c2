/*
 * Adapts the platform ReadWriteAccessDetector to JavaScript dialects. Each access query asks
 * JSDialectSpecificHandlersFactory for the element's dialect handlers and forwards to that
 * dialect's JSDialectSpecificReadWriteAccessDetector. Only isReadWriteAccessible is answered here,
 * the same way for every dialect.
 */
package com.intellij.lang.javascript.findUsages;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public final class JSReadWriteAccessDetector extends ReadWriteAccessDetector {

  public static final JSReadWriteAccessDetector ourInstance = new JSReadWriteAccessDetector();

  @Override
  public boolean isReadWriteAccessible(@NotNull PsiElement element) {
    // Field variables, getter or setter functions and definition expressions are eligible for
    // read/write classification. A function that is neither a getter nor a setter is not.
    return element instanceof JSFieldVariable
           || element instanceof JSFunction && (((JSFunction) element).isGetProperty() || ((JSFunction) element).isSetProperty())
           || element instanceof JSDefinitionExpression;
  }

  @Override
  public boolean isDeclarationWriteAccess(@NotNull PsiElement element) {
    return JSDialectSpecificHandlersFactory.forElement(element).getReadWriteAccessDetector().isDeclarationWriteAccess(element);
  }

  @Override
  public @NotNull Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference) {
    // The dialect is chosen from the referenced declaration, not from the reference, so a usage is
    // judged by the rules of the declaration's dialect.
    return JSDialectSpecificHandlersFactory.forElement(referencedElement).getReadWriteAccessDetector()
      .getReferenceAccess(referencedElement, reference);
  }

  @Override
  public @NotNull Access getExpressionAccess(@NotNull PsiElement expression) {
    return JSDialectSpecificHandlersFactory.forElement(expression).getReadWriteAccessDetector().getExpressionAccess(expression);
  }
}
