/*
 * Classifies JavaScript PSI usages as Read, Write or ReadWrite. isDeclarationWriteAccess decides
 * whether a declaration stores a value: a variable with an initializer, a variable declared in a
 * for-in header, or any definition expression. getReferenceAccess passes the reference's element
 * to getExpressionAccess. That method mostly looks at the element's parent, covering assignments,
 * delete and ++/--. Anything unmatched is a plain Read.
 */
package com.intellij.lang.javascript.findUsages;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSForInStatement;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class JSDefaultReadWriteAccessDetector implements JSDialectSpecificReadWriteAccessDetector {

  public static final JSDialectSpecificReadWriteAccessDetector INSTANCE = new JSDefaultReadWriteAccessDetector();

  @Override
  public boolean isDeclarationWriteAccess(@NotNull PsiElement element) {
    if (element instanceof JSVariable) {
      if (((JSVariable)element).getInitializer() != null) return true;
      var parent = element.getParent();
      // For `for (var x in obj)` the variable sits in the declaration list that the for-in
      // statement holds as its var declaration. Comparing that list with the grandparent's var
      // declaration matches only the loop-header variable, not one declared in the loop body.
      var grandParent = parent.getParent();
      if (grandParent instanceof JSForInStatement &&
          ((JSForInStatement)grandParent).getVarDeclaration() == parent) {
        return true;
      }
    }
    else if (element instanceof JSDefinitionExpression) {
      return true;
    }
    return false;
  }

  @Override
  public @NotNull ReadWriteAccessDetector.Access getReferenceAccess(@NotNull PsiElement referencedElement, @NotNull PsiReference reference) {
    return getExpressionAccess(reference.getElement());
  }

  @Override
  public @NotNull ReadWriteAccessDetector.Access getExpressionAccess(@NotNull PsiElement element) {
    var expression = element.getParent();
    // A usage whose parent is a value-storing declaration, and for which isSelfReference holds, is
    // a pure Write. Otherwise a definition expression passed in directly is inspected itself
    // rather than through its parent.
    if (expression != null && isDeclarationWriteAccess(expression) && JSResolveUtil.isSelfReference(element)) {
      return ReadWriteAccessDetector.Access.Write;
    }
    else if (element instanceof JSDefinitionExpression) {
      expression = element;
    }
    if (element instanceof JSProperty) {
      // A property inside an assignment pattern is Read; every other property is Write.
      return JSDestructuringUtil.isInAssignmentPattern(element) ? ReadWriteAccessDetector.Access.Read : ReadWriteAccessDetector.Access.Write;
    }
    else if (expression instanceof JSDefinitionExpression) {
      var grandParent = expression.getParent();
      // `x = 1` (operator EQ) only writes. A compound form such as `x += 1`, or a definition
      // expression not under an assignment, both reads and writes.
      if (grandParent instanceof JSAssignmentExpression &&
          ((JSAssignmentExpression)grandParent).getOperationSign() == JSTokenTypes.EQ) {
        return ReadWriteAccessDetector.Access.Write;
      }
      return ReadWriteAccessDetector.Access.ReadWrite;
    }
    else if (expression instanceof JSPrefixExpression) {
      var sign = ((JSPrefixExpression)expression).getOperationSign();
      // `delete obj.p` only writes and `++x` or `--x` reads then writes. Other prefix operators,
      // such as `!x`, fall through to Read.
      if (sign == JSTokenTypes.DELETE_KEYWORD) {
        return ReadWriteAccessDetector.Access.Write;
      }
      else if (isIncrementOrDecrement(sign)) {
        return ReadWriteAccessDetector.Access.ReadWrite;
      }
    }
    else if (expression instanceof JSPostfixExpression) {
      // `x++` and `x--` are ReadWrite; any other postfix operator falls through to Read.
      if (isIncrementOrDecrement(((JSPostfixExpression)expression).getOperationSign())) {
        return ReadWriteAccessDetector.Access.ReadWrite;
      }
    }
    return ReadWriteAccessDetector.Access.Read;
  }

  private static boolean isIncrementOrDecrement(IElementType sign) {
    return sign == JSTokenTypes.PLUSPLUS || sign == JSTokenTypes.MINUSMINUS;
  }
}
