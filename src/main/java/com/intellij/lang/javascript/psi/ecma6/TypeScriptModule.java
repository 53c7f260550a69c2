/*
 * Contract for a module declaration that is at once a qualified named element, statement,
 * execution scope and attribute list owner, with a static check deciding which declarations count
 * as implicitly exportable.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSExecutionScope;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSModuleStatusOwner;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TypeScriptModule extends JSQualifiedNamedElement, JSAttributeListOwner, JSStatement, JSExecutionScope, JSModuleStatusOwner {
  @Nullable String getExternalModuleText();

  boolean isAugmentation();

  boolean isInstantiated();

  boolean isInternal();

  /**
   * Whether the element is a declaration that a module or a declaration file may export without an
   * export keyword.
   */
  static boolean isImplicitExportAvailable(@NotNull PsiElement element) {
    // Because && binds tighter than ||, each exclusion applies only to its own alternative: a
    // JSParameter is rejected though it is a JSVariable, and a JSFunctionExpression though it is a
    // JSFunction, while any var statement, class, module, type alias or import statement is
    // accepted.
    return element instanceof JSVarStatement ||
           element instanceof JSVariable && !(element instanceof JSParameter) ||
           element instanceof JSFunction && !(element instanceof JSFunctionExpression) ||
           element instanceof JSClass ||
           element instanceof TypeScriptModule ||
           element instanceof TypeScriptTypeAlias ||
           element instanceof TypeScriptImportStatement;
  }
}
