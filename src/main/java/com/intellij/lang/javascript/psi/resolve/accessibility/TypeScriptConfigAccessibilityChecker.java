/*
 * Reports TS_NEED_TO_BE_INCLUDED_TO_CONFIG when a TypeScript reference resolves to a variable,
 * function, field, import specifier or class in a file that the TypeScript config service says is
 * not accessible from the referencing file. checkImpl takes the scope as the virtual file of the
 * place's original file through the overridable getScope. It sends qualified references through
 * isUsableAsQualifier and all others straight to getAccessibilityViolation, which asks
 * TypeScriptConfigService.Provider.isAccessible. Only non-local TypeScript resolves use it.
 */
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConfigAccessibilityChecker extends JSAccessibilityChecker {
  public static final TypeScriptConfigAccessibilityChecker INSTANCE = new TypeScriptConfigAccessibilityChecker();

  @Override
  protected Class<? extends JSElement> @NotNull [] getSuitableClasses() {
    return myClasses;
  }

  private static final Class[] myClasses = new Class[] {JSVariable.class, JSFunction.class, JSField.class, ES6ImportSpecifier.class, JSClass.class};

  @Override
  protected JSResolveResult.@Nullable ProblemKind checkImpl(@Nullable PsiElement place, @NotNull PsiElement element) {
    if (place == null) return null;
    // A reference from an import specifier itself is never reported.
    if (place instanceof ES6ImportSpecifier) return null;

    PsiFile placeContainingFile = JSResolveUtil.getOriginalFile(place);
    VirtualFile scope = getScope(placeContainingFile);
    PsiFile elementContainingFile = element.getContainingFile();

    // A missing scope or element file means nothing to check; e.g. obj.x has a qualifier and takes
    // the module-aware path, while a bare x goes straight to the config check.
    return (scope == null || elementContainingFile == null)

           ? null : (place instanceof JSReferenceExpression && ((JSReferenceExpression)place).getQualifier() != null)
           ? isUsableAsQualifier(place, element, scope, elementContainingFile)
           : getAccessibilityViolation(place, scope, elementContainingFile);
  }

  private static JSResolveResult.ProblemKind isUsableAsQualifier(@Nullable PsiElement place,
                                                                 @NotNull PsiElement element,
                                                                 VirtualFile scope,
                                                                 PsiFile elementContainingFile) {
    // Elements in an external module file, or nested inside an external module, are exempt when
    // reached through a qualifier; only the rest get the config check.
    if (ES6PsiUtil.isExternalModule(elementContainingFile)) return null;
    PsiElement module = ES6PsiUtil.findExternalModule(element);
    if (module != null) return null;
    return getAccessibilityViolation(place, scope, elementContainingFile);
  }

  private static JSResolveResult.ProblemKind getAccessibilityViolation(@Nullable PsiElement place,
                                                                       VirtualFile scope,
                                                                       PsiFile elementContainingFile) {
    // The element's file is mapped back to its original before the checks; expression code
    // fragments and files with no virtual file are skipped.
    elementContainingFile = JSResolveUtil.getOriginalFile(elementContainingFile);
    if (elementContainingFile == null || elementContainingFile instanceof JSExpressionCodeFragment) return null;
    VirtualFile referencedFile = elementContainingFile.getVirtualFile();
    if (referencedFile == null) return null;

    // place is non-null here because checkImpl returns early on null before calling either path.
    if (!TypeScriptConfigService.Provider.isAccessible(place.getProject(), scope, referencedFile)) {
      return JSResolveResult.ProblemKind.TS_NEED_TO_BE_INCLUDED_TO_CONFIG;
    }
    return null;
  }

  /**
   * Overridable hook for the referencing scope; the base version uses the place's own virtual
   * file.
   */
  protected VirtualFile getScope(@Nullable PsiElement place) {
    return PsiUtilCore.getVirtualFile(place);
  }

  @Override
  public boolean isAvailable(AccessibilityProcessingHandler handler, SinkResolveProcessor<?> resolveProcessor) {
    // Local resolves and non-TypeScript sinks skip this checker entirely.
    return resolveProcessor.getResultSink().isTypeScript() && !resolveProcessor.isLocalResolve();
  }
}
