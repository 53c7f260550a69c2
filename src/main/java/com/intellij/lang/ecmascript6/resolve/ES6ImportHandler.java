package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ExportSpecifierAlias;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whether a declaration is exported from its module, and how: by an {@code export} on the declaration, by
 * {@code export default}, by an {@code export {name}} list, or by a TypeScript {@code export = name}.
 */
public final class ES6ImportHandler {
  /**
   * Filters scope children down to `export default` assignments.
   */
  private static final TokenSet EXPORT_DEFAULT_ASSIGNMENTS = TokenSet.create(JSElementTypes.EXPORT_DEFAULT_ASSIGNMENT);

  private ES6ImportHandler() {
  }

  /**
   * Exported under its own name by the declaration itself ({@code export function f}), also when stubs tell it, or
   * the alias of an export list ({@code b} in {@code export {a as b}}).
   */
  public static boolean isExportedDirectly(@NotNull PsiElement element) {
    // The alias check covers `export {a as b}`, where the alias is the name the module exports.
    return element instanceof JSPsiElementBase && ((JSPsiElementBase)element).isExported() || element instanceof ES6ExportSpecifierAlias;
  }

  public static boolean isExportedWithNameOrDefault(@NotNull PsiElement declaration) {
    // Any one way of exporting is enough; TypeScript `export =` is not counted here.
    return isExportedDirectly(declaration) || hasDefaultModifier(declaration) || isNamedByDefaultExport(declaration) ||
           isExportedBySpecifier(declaration);
  }

  public static boolean isExportedWithNameOrDefaultOrAssignment(@NotNull PsiElement declaration) {
    return isExportedWithNameOrDefault(declaration) || isNamedByExportAssignment(declaration);
  }

  /**
   * The declaration carries {@code export} and not {@code default}, or lies in an ambient namespace, where every
   * declaration is exported.
   */
  public static boolean calculateIsExported(@NotNull PsiElement element) {
    JSAttributeList attributeList = getAttributeList(element);
    // An `export` that comes with `default` makes a default export, which does not count as
    // exported under its own name.
    if (attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.EXPORT)) return !hasDefaultModifier(element);
    // Without the modifier, only declarations that can be exported and lie in a scope with
    // implicit export count.
    return ES6PsiUtil.isElementCanBeExported(element) && TypeScriptPsiUtil.hasImplicitExportForDeclarations(getDeclarationScope(element));
  }

  public static boolean calculateIsExportedWithDefaultOrAssignment(@NotNull PsiElement element) {
    return hasDefaultModifier(element) || isNamedByDefaultExport(element) || isNamedByExportAssignment(element);
  }

  private static @Nullable JSAttributeList getAttributeList(@NotNull PsiElement element) {
    if (element instanceof JSVariable) {
      // A variable's modifiers sit on its statement, as in `export const a = 1`, not on the
      // variable.
      JSVarStatement statement = ((JSVariable)element).getStatement();
      if (statement != null) return statement.getAttributeList();
    }
    return element instanceof JSAttributeListOwner ? ((JSAttributeListOwner)element).getAttributeList() : null;
  }

  private static @Nullable PsiElement getDeclarationScope(@NotNull PsiElement element) {
    PsiElement context = element.getContext();
    // For a variable the context is its statement, so the scope is one level further up.
    return context instanceof JSVarStatement ? context.getContext() : context;
  }

  static boolean hasDefaultModifier(@NotNull PsiElement element) {
    PsiElement parent = element.getParent();
    // In `export default function f` the function is the named element of the assignment.
    if (parent instanceof ES6ExportDefaultAssignment && ((ES6ExportDefaultAssignment)parent).getNamedElement() == element) return true;
    JSAttributeList attributeList = getAttributeList(element);
    if (attributeList == null) return false;
    // The `default` keyword is found as a token among the list's children.
    for (ASTNode child = attributeList.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == JSTokenTypes.DEFAULT_KEYWORD) return true;
    }
    return false;
  }

  /**
   * {@code export default name} in the declaration's scope.
   */
  private static boolean isNamedByDefaultExport(@NotNull PsiElement element) {
    String name = getName(element);
    PsiElement scope = getDeclarationScope(element);
    // Unnamed declarations and those without a scope are never named by an export.
    if (name == null || scope == null) return false;
    // Matching is by name only: `export default a` counts for any declaration named a in the same
    // scope.
    return JSStubBasedPsiTreeUtil.getFilteredFileOrModuleChildrenStream(scope, EXPORT_DEFAULT_ASSIGNMENTS, JSExportAssignment.class)
      .anyMatch(export -> name.equals(export.getInitializerReference()));
  }

  /**
   * {@code export = name} in the declaration's scope.
   */
  private static boolean isNamedByExportAssignment(@NotNull PsiElement element) {
    String name = getName(element);
    TypeScriptExportAssignment assignment = TypeScriptPsiUtil.findExportAssignment(getDeclarationScope(element));
    // Compared by name with the initializer of `export = name`.
    return name != null && assignment != null && name.equals(assignment.getInitializerReference());
  }

  /**
   * {@code export {name}} or {@code export {name as other}} in the declaration's scope.
   */
  private static boolean isExportedBySpecifier(@NotNull PsiElement element) {
    String name = getName(element);
    PsiElement scope = getDeclarationScope(element);
    if (name == null || scope == null) return false;
    for (PsiElement child : JSStubBasedPsiTreeUtil.getChildrenByType(scope, ES6PsiUtil.DECLARATIONS)) {
      // Re-exports with a from clause name another module's symbols, so they are skipped.
      if (!(child instanceof ES6ExportDeclaration) || ((ES6ExportDeclaration)child).getFromClause() != null) continue;
      for (ES6ExportSpecifier specifier : ((ES6ExportDeclaration)child).getExportSpecifiers()) {
        // The referenced name before `as` is compared, so `export {a as b}` exports the
        // declaration a.
        if (name.equals(specifier.getReferenceName())) return true;
      }
    }
    return false;
  }

  private static @Nullable String getName(@NotNull PsiElement element) {
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }
}
