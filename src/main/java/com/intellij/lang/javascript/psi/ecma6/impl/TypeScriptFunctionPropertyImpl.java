/*
 * Models a method in an object literal as a TypeScript function that is also an object property.
 * As a property it has no initializer and is never shorthand, so the initializer queries give null
 * and the shorthand conversions return false. Its overload queries reuse the static group helpers
 * of TypeScriptFunctionImpl, which group same-named functions under the same parent.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionProperty;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.impl.JSImplicitElementProviderImpl;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method of an object literal in TypeScript, `name(a: A): R {}`.
 */
public class TypeScriptFunctionPropertyImpl extends TypeScriptFunctionBaseImpl<JSFunctionStubBase<TypeScriptFunction>, TypeScriptFunction>
  implements JSFunctionProperty, TypeScriptFunction {
  public TypeScriptFunctionPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the function-property visit; any other visitor gets the generic element
    // visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionProperty(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean hasInitializer() {
    return false;
  }

  @Override
  public @Nullable JSExpression getInitializer() {
    // The method body is the property's value, so there is no separate initializer expression and
    // null is returned.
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
    // Returning false here and in collapseToShorthand means no conversion took place.
    return false;
  }

  @Override
  public boolean collapseToShorthand() {
    return false;
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    // Indexing data comes from the shared implicit-element helper, as for other elements that
    // provide implicit symbols.
    return JSImplicitElementProviderImpl.getIndexingData(this);
  }

  @Override
  public boolean isOverloadDeclaration() {
    return TypeScriptFunctionImpl.isOverloadDeclaration(this);
  }

  @Override
  public boolean isOverloadImplementation() {
    return TypeScriptFunctionImpl.isOverloadImplementation(this);
  }

  @Override
  public boolean hasOverloadDeclarations() {
    // True when the shared helper finds at least one bodiless same-named sibling, provided the
    // group has more than one member.
    return !getOverloadDeclarations().isEmpty();
  }

  @Override
  public @NotNull List<TypeScriptFunction> getOverloadDeclarations() {
    return TypeScriptFunctionImpl.getOverloadDeclarations(this);
  }

  @Override
  public @Nullable TypeScriptFunction getNextOverloadOrImplementation() {
    return TypeScriptFunctionImpl.getNextOverloadOrImplementation(this);
  }

  @Override
  public boolean isNumericKey() {
    ASTNode name = findNameIdentifier();
    // True for a numeric key such as `1() {}`, where the name token is a numeric literal; false
    // when no name node is found.
    return name != null && name.getElementType() == JSTokenTypes.NUMERIC_LITERAL;
  }
}
