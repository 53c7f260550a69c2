package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.types.TypeFromUsageDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function declaration, also a method of a class.
 */
public class JSFunctionImpl<T extends JSFunctionStubBase<?>> extends JSFunctionBaseImpl<T> implements JSFunctionDeclaration {
  /**
   * A declaration node, or a stub for it.
   */
  public JSFunctionImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSFunctionImpl(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The method icon for a member of a class or an object, else the function icon.
   */
  public static @NotNull Icon getFunctionIcon(@NotNull PsiElement function, int flags) {
    // Only the direct parent decides. A function nested deeper inside a class or object literal
    // still gets the function icon.
    PsiElement parent = function.getParent();
    boolean member = parent instanceof JSClass || parent instanceof JSObjectLiteralExpression || parent instanceof TypeScriptObjectType;
    return IconManager.getInstance().getPlatformIcon(member ? PlatformIcons.Method : PlatformIcons.Function);
  }

  /**
   * The type a call of the function gives, as seen from the called reference: the declared return type, else the
   * one its body gives (a promise for async functions, a generator for generators).
   */
  public static @Nullable JSType getReturnTypeInContext(@NotNull JSFunction function,
                                                       @Nullable JSReferenceExpression processedExpression,
                                                       @NotNull JSExpectedTypeKind expectedTypeKind) {
    // A function of another kind, or one with a written return type, uses `getReturnType()` as it
    // stands.
    if (!(function instanceof JSFunctionBaseImpl<?> base) || base.hasExplicitlyDeclaredReturnType()) {
      return function.getReturnType();
    }
    // The body is evaluated as seen from the calling reference. Unlike `getReturnType()`, literal
    // types are not widened here.
    return JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(processedExpression,
                                                                       () -> TypeFromUsageDetector.detectTypeFromUsage(function));
  }
}
