/*
 * Flips an element across an adjacent comma inside JS array literals and array destructuring
 * patterns, for the platform's flip-comma intention. flip handles only the case where one side is
 * the comma token itself. The non-comma element is copied to the far side of the comma, and an
 * empty expression is left where it stood. Any empty expression already adjacent on that far side
 * is deleted first, so the element count stays the same. canFlip refuses when the right element is
 * a rest or spread form, since JS requires those to stay last.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSEmptyExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.openapi.editor.actions.FlipCommaIntention;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;

public class JSCommaFlipper implements FlipCommaIntention.Flipper {
  @Override
  public boolean flip(@NotNull PsiElement left, @NotNull PsiElement right) {
    PsiElement parent = left.getParent();
    if (parent instanceof JSArrayLiteralExpression || parent instanceof JSDestructuringArray) {
      // Left is the comma: right moves to directly after it, and right's old slot becomes a hole.
      if (PsiUtilCore.getElementType(left) == JSTokenTypes.COMMA) {
        PsiElement element = PsiTreeUtil.skipWhitespacesForward(left);
        if (element instanceof JSEmptyExpression) {
          element.delete();
        }
        left.getParent().addAfter(right.copy(), left);
        right.replace(JSChangeUtil.createEmptyExpression(right));
        return true;
      } else if (PsiUtilCore.getElementType(right) == JSTokenTypes.COMMA) {
        PsiElement element = PsiTreeUtil.skipWhitespacesBackward(right);
        if (element instanceof JSEmptyExpression) {
          element.delete();
        }
        right.getParent().addBefore(left.copy(), right);
        left.replace(JSChangeUtil.createEmptyExpression(left));
        return true;
      }
    }
    // Other parents, or pairs in which neither side is a comma, are reported as not flipped.
    return false;
  }

  @Override
  public boolean canFlip(@NotNull PsiElement left, @NotNull PsiElement right) {
    // A spread that has a destructuring assignment source is a rest target, which must remain
    // last.
    if (right instanceof JSSpreadExpression && JSDestructuringUtil.getDestructuringAssignmentSource((JSExpression)right) != null) {
      return false;
    }
    if (right instanceof JSDestructuringProperty && ((JSDestructuringProperty)right).isRest()) return false;
    if (right instanceof JSDestructuringArrayRestElement) return false;
    if (right instanceof JSParameterListElement && ((JSParameterListElement)right).isRest()) return false;
    return true;
  }
}
