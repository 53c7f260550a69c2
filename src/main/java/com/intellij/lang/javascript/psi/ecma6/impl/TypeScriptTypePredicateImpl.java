/*
 * Models a TypeScript type predicate annotation, such as `x is string`, `this is Foo` or `asserts
 * x is T`. The subject name comes from the stub when one is present, and otherwise from the
 * identifier inside the reference expression child. That name is matched against the parameters of
 * the parent function to get the parameter and its zero-based index. calculateType combines the
 * guard type, subject name, index and assertion flag into one predicate type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypePredicate;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptTypePredicateStub;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypePredicateTypeImpl;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTypePredicateImpl extends JSStubElementImpl<TypeScriptTypePredicateStub> implements TypeScriptTypePredicate {
  public TypeScriptTypePredicateImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptTypePredicateImpl(TypeScriptTypePredicateStub stub, IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitTypeScriptTypePredicate(this);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public JSType getGuardType() {
    TypeScriptType guardTypeElement = getGuardTypeElement();
    // Null when no type element follows the subject name.
    return guardTypeElement != null ? guardTypeElement.getJSType() : null;
  }

  @Nullable
  private TypeScriptType getGuardTypeElement() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  public int getParameterIndex() {
    Pair<JSParameter, Integer> parameterMatchName = getParameterMatchNameWithIndex();
    // -1 when the name is empty, the parent is not a TypeScript function, or no parameter has that
    // name; for example, `this is Foo` usually matches no parameter.
    return parameterMatchName == null ? -1 : parameterMatchName.second;
  }

  @Override
  @Nullable
  public JSParameter getParameterMatchName() {
    Pair<JSParameter, Integer> matchAndIndex = getParameterMatchNameWithIndex();
    // Pair.getFirst returns null for a null pair, so no separate check is needed.
    return Pair.getFirst(matchAndIndex);
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    ASTNode node = getNode();
    // Only a direct reference expression child is searched. Both lookups read the AST, which is
    // why getParameterName tries the stub first.
    final ASTNode refNode = node.findChildByType(JSElementTypes.REFERENCE_EXPRESSION);
    if (refNode == null) return null;

    final ASTNode identifier = refNode.findChildByType(JSKeywordSets.IDENTIFIER_NAMES);
    return identifier != null ? identifier.getPsi() : null;
  }

  @Override
  public boolean isThisType() {
    // Compares the subject text, so `this is Foo` gives true.
    return "this".equals(getParameterName());
  }

  @Nullable
  private Pair<JSParameter, Integer> getParameterMatchNameWithIndex() {
    PsiElement function = getParent();
    String name = getParameterName();
    // A null or empty name, or a parent that is not a function, skips the search entirely.
    if (!StringUtil.isEmpty(name) && function instanceof TypeScriptFunction) {
      int index = 0;
      // The index counts every parameter in declaration order and the first name match wins; for
      // `f(a, b): b is string` the result is parameter b with index 1.
      for (final JSParameter p : ((TypeScriptFunction)function).getParameterVariables()) {
        if (StringUtil.equals(p.getName(), name)) {
          return Pair.create(p, index);
        }
        index++;
      }
    }
    return null;
  }

  @Override
  @Nullable
  public String getParameterName() {
    // A green stub answers without loading the syntax tree.
    final TypeScriptTypePredicateStub stub = getGreenStub();
    if (stub != null) {
      return stub.getParameterName();
    }
    PsiElement nameIdentifier = getNameIdentifier();
    if(nameIdentifier != null) {
      return nameIdentifier.getText();
    }
    return null;
  }

  @Override
  public boolean isAssertion() {
    final TypeScriptTypePredicateStub stub = getGreenStub();
    if (stub != null) return stub.isAssertion();

    // Without a stub, the predicate is an assertion exactly when its first child token is the
    // asserts keyword.
    return PsiUtilCore.getElementType(getFirstChild()) == JSTokenTypes.ASSERTS_KEYWORD;
  }

  @Override
  @NotNull
  public JSType calculateType() {
    TypeScriptType type = getGuardTypeElement();
    // The guard type may be null; the predicate type is still built, carrying that null.
    JSType jsType = type != null ? type.calculateType() : null;
    return new TypeScriptTypePredicateTypeImpl(jsType, JSTypeSourceFactory.createTypeSource(this, true), getParameterName(), getParameterIndex(), isAssertion());
  }
}
