package com.intellij.lang.javascript.evaluation;

import com.intellij.lang.ExpressionTypeProvider;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the host the evaluated type of the expression, type node or declaration at a place, expanded, as the type's text.
 */
public final class JSExpressionTypeProvider extends ExpressionTypeProvider<JSElement> {
  @Override
  public @NotNull String getInformationHint(@NotNull JSElement element) {
    // Type nodes and aliases give their declared type; any other element gives the type the
    // resolve computes for it.
    JSType type = element instanceof JSTypeDeclaration ? ((JSTypeDeclaration)element).getJSType()
                  : element instanceof TypeScriptTypeAlias ? ((TypeScriptTypeAlias)element).getParsedTypeDeclaration()
                  : JSResolveUtil.getElementJSType(element);
    type = TypeScriptTypeRelations.expandAndOptimizeTypeRecursive(type, element);
    // A type that is still null after expansion shows the error hint.
    return type != null ? type.getTypeText(JSType.TypeTextFormat.PRESENTABLE) : getErrorHint();
  }

  @Override
  public @NotNull String getErrorHint() {
    return "no type";
  }

  /**
   * The expressions and type nodes around the leaf up to their statement, innermost first (an expression in a type
   * node stands for the type node), or else the declaration whose name the leaf is.
   */
  @Override
  public @NotNull List<JSElement> getExpressionsAt(@NotNull PsiElement elementAt) {
    List<JSElement> result = new ArrayList<>();
    // The walk stops at the file, so no element of a file is offered.
    for (PsiElement e = elementAt; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      if (e instanceof JSTypeDeclaration ||
          e instanceof JSExpression && PsiTreeUtil.getParentOfType(e, JSTypeDeclaration.class, true, JSStatement.class) == null) {
        result.add((JSElement)e);
      }
      else if (result.isEmpty() && e instanceof PsiNameIdentifierOwner && e instanceof JSElement) {
        PsiElement name = ((PsiNameIdentifierOwner)e).getNameIdentifier();
        // A leaf inside the body of a declaration, rather than its name, does not offer the
        // declaration.
        if (name != null && name.getTextRange().contains(elementAt.getTextRange())) result.add((JSElement)e);
        break;
      }
      // Enclosing statements and their expressions are never offered.
      if (e instanceof JSStatement) break;
    }
    return result;
  }
}
