/*
 * Turns a JSDoc type that carries a nullability mark (`!` or `?`) into a JSType. calculateType
 * takes the nested type element's JSType and wraps it as nullable or not-null, using the
 * decoration that getDecorator reports. getDecorator and isPostfix read their flags from the stub
 * when one exists; otherwise they scan the parse tree for the `!` and `?` tokens.
 */
package com.intellij.lang.javascript.psi.ecma6.impl.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSDocDecoratedType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSDocDecoratedTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSDocNullableNotNullTypeFactory;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocDecoratedTypeImpl extends JSStubElementImpl<JSDocDecoratedTypeStub> implements JSDocDecoratedType {

  public JSDocDecoratedTypeImpl(ASTNode node) {
    super(node);
  }

  public JSDocDecoratedTypeImpl(JSDocDecoratedTypeStub stub, IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors of the JavaScript kind see this element as a TypeScript type; every other visitor
    // gets the generic element visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  public @NotNull JSType calculateType() {
    final TypeScriptType nestedType = getNestedType();
    // Without a nested type element there is nothing to decorate, so the result is the any type
    // bound to this element rather than null.
    if (nestedType==null) return JSAnyType.get(this);
    final JSType sourceType = nestedType.getJSType();
    // A nullable decoration wraps the nested type through makeNullable, and a not-null decoration
    // through makeNotNull.
    final JSType type =
      getDecorator()==JSDecoratedType.TypeDecoration.JSDOC_NULLABLE ?
      JSDocNullableNotNullTypeFactory.INSTANCE.makeNullable(sourceType):
      getDecorator()==JSDecoratedType.TypeDecoration.JSDOC_NOTNULL ?
      JSDocNullableNotNullTypeFactory.INSTANCE.makeNotNull(sourceType) : sourceType;
    return type;
  }

  @Override
  public @NotNull JSDecoratedType.TypeDecoration getDecorator() {
    // The green stub, when present, already records the decoration, so the tree is not parsed; it
    // only tells not-null apart from nullable.
    final JSDocDecoratedTypeStub stub = getGreenStub();
    if (stub != null) return stub.isNotNull() ? JSDecoratedType.TypeDecoration.JSDOC_NOTNULL : JSDecoratedType.TypeDecoration.JSDOC_NULLABLE;
    // Without a stub, any `!` child makes the type not-null; everything else, whether a `?` or no
    // mark at all, counts as nullable.
    final PsiElement psiElement = findChildByType(JSTokenTypes.EXCL);
    if (psiElement != null) return JSDecoratedType.TypeDecoration.JSDOC_NOTNULL;
    return JSDecoratedType.TypeDecoration.JSDOC_NULLABLE;
  }

  @Override
  public @Nullable TypeScriptType getNestedType() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  public boolean isPostfix() {
    final JSDocDecoratedTypeStub stub = getStub();
    if (stub != null) return stub.isPostfix();
    // Postfix means the mark follows the type, detected by the last child being `!` or `?`, so
    // `string?` is postfix and `?string` is not; with no last child the type is null and the
    // answer is false.
    final ASTNode lastChildNode = getLastChild() != null ? getLastChild().getNode() : null;
    final IElementType lastChildElementType = lastChildNode != null ? lastChildNode.getElementType() : null;
    return lastChildElementType == JSTokenTypes.EXCL || lastChildElementType == JSTokenTypes.QUEST;
  }
}
