/*
 * Models an object-literal method as a property whose value is the function itself. The property's
 * initializer and shorthand questions therefore get fixed answers, while names, parameters and
 * types come from the shared function base.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method written in an object literal, `name() {}`, also a getter or setter there.
 */
public class JSFunctionPropertyImpl<T extends JSFunctionStubBase<?>> extends JSFunctionBaseImpl<T> implements JSFunctionProperty {
  public JSFunctionPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionProperty(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The function itself is the property's value, so there is no separate initializer.
   */
  @Override
  public boolean hasInitializer() {
    // hasInitializer, getInitializer and getInitializerOrStub agree, giving false and null.
    return false;
  }

  @Override
  public @Nullable JSExpression getInitializer() {
    return null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    return null;
  }

  @Override
  public boolean isShorthanded() {
    return false;
  }

  @Override
  public boolean expandShorthand() {
    // Both shorthand converters return false and leave the element as it is.
    return false;
  }

  @Override
  public boolean collapseToShorthand() {
    return false;
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    return JSImplicitElementProviderImpl.getIndexingData(this);
  }

  @Override
  public boolean isNumericKey() {
    ASTNode name = findNameIdentifier();
    // True for a method named by a number, as in `{ 1() {} }`. A method without a name token gives
    // false.
    return name != null && name.getElementType() == JSTokenTypes.NUMERIC_LITERAL;
  }
}
