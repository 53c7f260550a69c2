/*
 * A statement that exports modules globally, returning its modules as a non-null collection of PSI
 * elements.
 */
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public interface TypeScriptGlobalModuleExportDeclaration extends JSStatement {
  @NotNull Collection<PsiElement> getModules();
}
