/*
 * Models JavaScript lexical scopes over the AST. SCOPE_TYPES marks the nodes that open a scope,
 * and collectDeclarations gathers a scope's declarations; function, module and file scopes also
 * hoist var variables out of nested blocks. processDeclarationsInScope feeds those declarations to
 * a processor, nearest-first before the anchor and then the rest in order. It then climbs to the
 * enclosing scope through JSStubBasedPsiTreeUtil.getContextOfType until a file or embedded script
 * is reached. hasBlockScope decides whether a declaration belongs to its block.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.ecmascript6.psi.JSClassExpression;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lexical scopes over the AST: which elements open a scope, which declarations a scope holds, and
 * the walk over them from a place outward. The stub-based twin is {@link JSStubBasedScopeHandler}.
 */
public final class JSTreeUtil {
  private JSTreeUtil() {
  }

  public static final class ScopeTypesHolder {
    /**
     * Element types that open a scope of their own: functions, classes, modules, blocks, catch and
     * loop heads, switch bodies and embedded scripts. The file is always the outermost scope.
     */
    public static final TokenSet SCOPE_TYPES = TokenSet.orSet(
      JSExtendedLanguagesTokenSetProvider.SCOPE_ELEMENTS,
      JSElementTypes.BLOCK_STATEMENTS,
      JSExtendedLanguagesTokenSetProvider.EMBEDDED_CONTENTS,
      TokenSet.create(JSElementTypes.CATCH_BLOCK, JSElementTypes.FOR_STATEMENT, JSElementTypes.FOR_IN_STATEMENT,
                      JSElementTypes.SWITCH_STATEMENT, JSElementTypes.STATIC_BLOCK));
  }

  /**
   * Keywords whose variables belong to their block rather than to the function.
   */
  private static final TokenSet BLOCK_SCOPED_KEYWORDS =
    TokenSet.create(JSTokenTypes.LET_KEYWORD, JSTokenTypes.CONST_KEYWORD, JSTokenTypes.USING_KEYWORD);

  /**
   * Whether the declaration of the node is visible only in its block: classes and variables
   * declared with let, const or using.
   */
  public static boolean hasBlockScope(@NotNull ASTNode node) {
    PsiElement psi = node.getPsi();
    // A class declaration is always block scoped.
    if (psi instanceof JSClass) return true;
    if (!(psi instanceof JSVariable)) return false;
    // The search does not cross a function or class. A variable outside any var statement, such as
    // a parameter, counts as function scoped.
    JSVarStatement statement = PsiTreeUtil.getParentOfType(psi, JSVarStatement.class, true, JSFunction.class, JSClass.class);
    if (statement == null) return false;
    // The statement's tokens are read in order; the first var or block-scoping keyword decides.
    for (ASTNode child = statement.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (BLOCK_SCOPED_KEYWORDS.contains(type)) return true;
      if (type == JSTokenTypes.VAR_KEYWORD) return false;
    }
    return false;
  }

  /**
   * Feeds the processor with the declarations of the scope, those before the anchor first (nearest
   * first), then those after it; with processByParentLevels the enclosing scopes follow up to the
   * file. Returns false when the processor stopped the walk.
   */
  public static boolean processDeclarationsInScope(@NotNull PsiElement anchor,
                                                   @NotNull JSElement scope,
                                                   @NotNull PsiScopeProcessor processor,
                                                   @Nullable String name,
                                                   boolean processByParentLevels) {
    JSElement current = scope;
    PsiElement currentAnchor = anchor;
    while (current != null) {
      List<JSElement> declarations = collectDeclarations(current);
      // When the anchor is the scope itself, offset -1 puts every declaration after it. Otherwise
      // firstAfter counts the declarations starting before the anchor.
      int offset = currentAnchor == current ? -1 : currentAnchor.getTextRange().getStartOffset();
      int firstAfter = 0;
      while (firstAfter < declarations.size() &&
             declarations.get(firstAfter).getTextRange().getStartOffset() < offset) {
        firstAfter++;
      }
      for (int i = 0; i < declarations.size(); i++) {
        // Reverses the part before the anchor. With declarations at 10, 20, 30, 40 and the anchor
        // at 25, firstAfter is 2, so i = 0, 1, 2, 3 read indices 1, 0, 2, 3. The order is
        // therefore 20, 10, 30, 40.
        JSElement declaration = declarations.get(i < firstAfter ? firstAfter - i - 1 : i);
        // A null name lets every declaration through.
        if (name != null && !name.equals(JSStubBasedPsiTreeUtil.extractNameIfAcceptable(declaration))) continue;
        if (!processor.execute(declaration, ResolveState.initial())) return false;
      }
      // An embedded script is a final scope, just like a file.
      if (!processByParentLevels || current instanceof PsiFile || current instanceof JSEmbeddedContent) return true;
      // The scope just left becomes the anchor, so the outer level is ordered around it.
      currentAnchor = current;
      // Strict, so the scope just processed is not found again; null ends the loop.
      current = (JSElement)JSStubBasedPsiTreeUtil.getContextOfType(current, ScopeTypesHolder.SCOPE_TYPES, true);
    }
    return true;
  }

  /**
   * The declarations that belong to the scope, in document order. A function, module or file also
   * takes the var declarations of the blocks nested in it; members of classes and object types are
   * not declarations of any scope.
   */
  static @NotNull List<JSElement> collectDeclarations(@NotNull JSElement scope) {
    List<JSElement> result = new ArrayList<>();
    // A named function expression adds itself so that its name is visible inside its own body.
    if (scope instanceof JSFunction && scope instanceof JSFunctionExpression && ((JSFunction)scope).getName() != null) {
      result.add(scope);
    }
    boolean hoisting = !isBlockScope(scope);
    // For classes and object types, only type parameters are collected.
    boolean membersOnly = scope instanceof JSClass || scope instanceof TypeScriptObjectType;
    for (ASTNode child = scope.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      collect(child, membersOnly, hoisting, false, result);
    }
    return result;
  }

  private static void collect(@NotNull ASTNode node, boolean typeParametersOnly, boolean hoisting, boolean nested,
                              @NotNull List<JSElement> result) {
    PsiElement psi = node.getPsi();
    // Type parameters are collected wherever the walk reaches them and are not entered.
    if (psi instanceof TypeScriptTypeParameter) {
      result.add((JSElement)psi);
      return;
    }
    if (typeParametersOnly) {
      // In type-parameter mode, scope nodes such as member functions are not entered.
      if (!ScopeTypesHolder.SCOPE_TYPES.contains(node.getElementType())) {
        for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
          collect(child, true, hoisting, nested, result);
        }
      }
      return;
    }
    // Outside nested scopes every declaration counts. Inside one, only a variable not declared
    // with let, const or using counts, and only when it sits in a var statement reached without
    // crossing a function or class.
    if (isDeclaration(psi) && (!nested || !hasBlockScope(node) && psi instanceof JSVariable &&
                                          PsiTreeUtil.getParentOfType(psi, JSVarStatement.class, true, JSFunction.class, JSClass.class) != null)) {
      result.add((JSElement)psi);
    }
    boolean scopeNode = ScopeTypesHolder.SCOPE_TYPES.contains(node.getElementType());
    // Functions, classes and modules are never entered, and their own declarations were added
    // above. Blocks, catch, loops and switch bodies are entered only when a hoisting scope
    // collects from them.
    if (scopeNode && (!hoisting || !isBlockScope(psi))) return;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Once inside any scope node, the nested flag stays on for the whole subtree.
      collect(child, false, hoisting, nested || scopeNode, result);
    }
  }

  private static boolean isBlockScope(@Nullable PsiElement scope) {
    // A block scope is a scope-type node other than a file, embedded script, function, class,
    // module or object type.
    return scope != null && !(scope instanceof PsiFile) && !(scope instanceof JSEmbeddedContent) &&
           !(scope instanceof JSFunction) && !(scope instanceof JSClass) && !(scope instanceof TypeScriptModule) &&
           !(scope instanceof TypeScriptObjectType) && ScopeTypesHolder.SCOPE_TYPES.contains(scope.getNode().getElementType());
  }

  private static boolean isDeclaration(@Nullable PsiElement psi) {
    // A function is a declaration unless it is an expression or a member of a class, object
    // literal or object type.
    if (psi instanceof JSFunction) {
      PsiElement context = psi.getContext();
      return !(psi instanceof JSFunctionExpression) &&
             !(context instanceof JSClass || context instanceof JSObjectLiteralExpression || context instanceof TypeScriptObjectType);
    }
    if (psi instanceof JSClass) {
      return !(psi instanceof JSClassExpression);
    }
    if (psi instanceof ES6ImportExportSpecifier) {
      // An aliased specifier is not a declaration itself; its alias is.
      return PsiTreeUtil.getChildOfType(psi, ES6ImportExportSpecifierAlias.class) == null;
    }
    return psi instanceof JSVariable || psi instanceof TypeScriptModule || psi instanceof TypeScriptTypeAlias ||
           psi instanceof TypeScriptImportStatement || psi instanceof ES6ImportedBinding || psi instanceof ES6ImportExportSpecifierAlias;
  }
}
