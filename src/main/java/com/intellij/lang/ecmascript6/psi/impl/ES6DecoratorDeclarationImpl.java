/*
 * Represents a decorator declaration and reuses the function implementation with the kind fixed to
 * DECORATOR. The name is the first child whose token is in IDENTIFIER, a set of identifier names
 * that excludes the decorator keyword itself. Decorators and the parameter list are read through
 * stub-or-PSI child lookups, so they work whether or not the tree is loaded. Both plain and
 * TypeScript parameter lists are accepted.
 */
package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.ecma6.ES6Decorator;
import com.intellij.lang.javascript.psi.ecma6.ES6DecoratorDeclaration;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.stubs.ES6DecoratorDeclarationStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public final class ES6DecoratorDeclarationImpl extends JSFunctionImpl<ES6DecoratorDeclarationStub> implements PsiNameIdentifierOwner, ES6DecoratorDeclaration {
  public ES6DecoratorDeclarationImpl(ASTNode node) {
    super(node);
  }

  public ES6DecoratorDeclarationImpl(ES6DecoratorDeclarationStub stub, IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitES6DecoratorDeclaration(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @NotNull JSFunction.FunctionKind getKind() {
    return JSFunction.FunctionKind.DECORATOR;
  }

  /**
   * Removing DECORATOR_KEYWORD from the identifier-name set keeps the keyword token from being
   * taken as the declaration's name.
   */
  public static final TokenSet IDENTIFIER = TokenSet.andNot(JSKeywordSets.IDENTIFIER_NAMES, TokenSet.create(JSTokenTypes.DECORATOR_KEYWORD));

  @Override
  public ASTNode findNameIdentifier() {
    // The first child matching IDENTIFIER is returned, or null if there is none.
    return getNode().findChildByType(IDENTIFIER);
  }

  @Override
  public ES6Decorator @NotNull [] getDecorators() {
    // These are the decorators applied to this declaration, collected from stub children when
    // available.
    return getStubOrPsiChildren(JSElementTypes.ES6_DECORATOR, ES6Decorator.ARRAY_FACTORY);
  }

  @Override
  public JSParameterList getParameterList() {
    // A plain parameter list is preferred, then a TypeScript one, and null is returned when
    // neither exists.
    final JSParameterList jsList = getStubOrPsiChild(JSElementTypesImpl.PARAMETER_LIST);
    if (jsList != null) return jsList;
    return getStubOrPsiChild(TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST);
  }
}
