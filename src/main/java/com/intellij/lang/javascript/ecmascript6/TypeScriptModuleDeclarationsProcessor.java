/*
 * Filters declarations met while processing a module by name and StrictKind, admitting only
 * elements that can be exported or that are import bindings. The inherited name and kind check
 * runs first; only elements passing it reach the export or binding test.
 */
package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver.StrictKind;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class TypeScriptModuleDeclarationsProcessor extends TypeScriptStrictKindAwareProcessor {
  /**
   * Selects which binding family isImportOrBinding accepts.
   */
  private final boolean myAllowExport;

  public TypeScriptModuleDeclarationsProcessor(@NotNull String name,
                                               @NotNull StrictKind strictKind,
                                               boolean allowExport) {
    super(name, strictKind);
    myAllowExport = allowExport;
  }

  public TypeScriptModuleDeclarationsProcessor(@NotNull String name,
                                               boolean isStrict,
                                               boolean allowExport) {
    // This form hands a boolean strictness flag to the superclass instead of an explicit
    // StrictKind.
    super(name, isStrict);
    myAllowExport = allowExport;
  }

  @Override
  protected boolean isAcceptable(@NotNull PsiElement element) {
    if (!super.isAcceptable(element)) return false;
    return ES6PsiUtil.isElementCanBeExported(element) || isImportOrBinding(element, myAllowExport);
  }

  private static boolean isImportOrBinding(@NotNull PsiElement element, boolean allowExport) {
    // When allowExport is true, the combined import-export specifier, alias and default-binding
    // types are accepted; otherwise only the import specifier, import alias and imported binding
    // types are.
    return allowExport
           ? element instanceof ES6ImportExportSpecifierAlias
             || element instanceof ES6ImportExportSpecifier
             || element instanceof ES6ImportedExportedDefaultBinding
           : element instanceof ES6ImportSpecifierAlias
             || element instanceof ES6ImportSpecifier
             || element instanceof ES6ImportedBinding;
  }
}
