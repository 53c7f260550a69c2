/*
 * Implements namespaces, internal modules, ambient external modules and `declare global`. The name
 * comes from scanning header tokens before the body, and the kind of name token found decides
 * whether the module is external (a string name), global or internal. Those answers then drive
 * getName, isInternal, isAugmentation and getModuleStatus. isInstantiated walks the body
 * recursively to decide whether any runtime value is declared, and processDeclarations offers
 * either the module itself or its members, depending on where lookup starts.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `namespace a.b { ... }`, `module M { ... }`, `declare module "name" { ... }` and `declare global`.
 */
public class TypeScriptModuleImpl extends TypeScriptNamedStatementImpl<JSQualifiedStub<TypeScriptModule>> implements TypeScriptModule {
  public TypeScriptModuleImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptModule(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The name token: the string of an external module, `global`, or the name (`A` of `namespace A.B {...}`, whose
   * `B {...}` is a module of its own).
   */
  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // Later matches overwrite earlier ones, so the result is the last identifier, `global` keyword
    // or string literal before the body. Only direct children are scanned, so tokens inside child
    // nodes are not seen.
    ASTNode result = null;
    for (ASTNode node = getNode().getFirstChildNode(); node != null; node = node.getTreeNext()) {
      var type = node.getElementType();
      // Stopping at the body keeps identifiers inside a direct-child brace block from being taken
      // as the name.
      if (type == JSTokenTypes.LBRACE || node.getPsi() instanceof JSBlockStatement) break;
      if (type == JSTokenTypes.IDENTIFIER || type == JSTokenTypes.GLOBAL_KEYWORD || JSTokenTypes.STRING_LITERALS.contains(type)) result = node;
    }
    return result;
  }

  @Override
  public @Nullable String getName() {
    ASTNode name = findNameIdentifier();
    if (name == null) return null;
    // A string name is unquoted, so `declare module "fs"` is named fs; identifiers and `global`
    // keep their text.
    return JSTokenTypes.STRING_LITERALS.contains(name.getElementType()) ? JSStringUtil.unquoteStringLiteralValue(name.getText()) : name.getText();
  }

  /**
   * The module name of `declare module "name"`, without its quotes.
   */
  @Override
  public @Nullable String getExternalModuleText() {
    ASTNode name = findNameIdentifier();
    return name != null && JSTokenTypes.STRING_LITERALS.contains(name.getElementType()) ? JSStringUtil.unquoteStringLiteralValue(name.getText()) : null;
  }

  /**
   * `B` of `namespace A.B {...}` is exported from `A`.
   */
  @Override
  public boolean isExported() {
    // A `.` just before this node means it is the inner part of a dotted name like `namespace
    // A.B`, which counts as exported regardless of modifiers.
    return PsiUtilCore.getElementType(PsiTreeUtil.skipWhitespacesAndCommentsBackward(this)) == JSTokenTypes.DOT || super.isExported();
  }

  @Override
  public boolean isInternal() {
    // Internal means neither a string-named external module nor `declare global`.
    return getExternalModuleText() == null && getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) == null;
  }

  /**
   * `declare global`, or `declare module "name"` in a file that is itself a module: both add to
   * declarations made elsewhere.
   */
  @Override
  public boolean isAugmentation() {
    if (getNode().findChildByType(JSTokenTypes.GLOBAL_KEYWORD) != null) return true;
    PsiFile file = getContainingFile();
    // The module must sit directly in a file whose module status is ES6; the same `declare module
    // "x"` in a script file, or nested deeper, is not an augmentation.
    return getExternalModuleText() != null && getParent() == file && file instanceof JSFile jsFile &&
           jsFile.getModuleStatus() == ModuleStatus.ES6;
  }

  /**
   * Whether the module holds values at run time, not only types.
   */
  @Override
  public boolean isInstantiated() {
    // Members are first flattened across nested block statements, then checked one by one.
    List<PsiElement> members = new ArrayList<>();
    collectMembers(this, members);
    for (PsiElement member : members) {
      // Interfaces and type aliases are type-only, and a nested module counts only if it is itself
      // instantiated, which is checked recursively.
      if (member instanceof TypeScriptInterface || member instanceof TypeScriptTypeAlias) continue;
      if (member instanceof TypeScriptModule module && !module.isInstantiated()) continue;
      // Any other statement, function or class counts as runtime content, so `namespace N {
      // interface I {} }` gives false while `namespace N { const x = 1 }` gives true.
      if (member instanceof JSStatement || member instanceof JSFunction || member instanceof JSClass) return true;
    }
    return false;
  }

  private static void collectMembers(@NotNull PsiElement element, @NotNull List<PsiElement> result) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Block statements are descended into rather than added, so members inside braces are
      // collected directly; children that are not JSElement are skipped.
      if (child instanceof JSBlockStatement) collectMembers(child, result);
      else if (child instanceof JSElement) result.add(child);
    }
  }

  @Override
  public @NotNull ModuleStatus getModuleStatus() {
    // Only string-named modules report ES6 status; namespaces and `declare global` report NONE.
    return getExternalModuleText() != null ? ModuleStatus.ES6 : ModuleStatus.NONE;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // With no lastParent the lookup comes from outside, so only the module itself is offered as a
    // declaration; from inside, the declarations in the scope are processed.
    return lastParent == null ? processor.execute(this, state) : JSResolveUtil.processDeclarationsInScope(this, processor, state, lastParent, place);
  }
}
