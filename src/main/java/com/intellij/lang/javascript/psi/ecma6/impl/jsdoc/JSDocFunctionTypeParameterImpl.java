/*
 * Models one parameter of a JSDoc function type and turns it into the parameter decorator that
 * JSDocFunctionTypeImpl collects. Each flag (optional, this, new, rest) and the name are read from
 * the green stub when present, otherwise from marker tokens among the children. getTypeDecorator
 * resolves the parameter's type, strips a postfix nullable mark, which is counted as optionality
 * instead, and for rest parameters unwraps an array or one-element tuple to its element type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl.jsdoc;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSDocFunctionTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSDocFunctionTypeParameterStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSDecoratedType;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDocFunctionTypeParameterImpl extends JSStubElementImpl<JSDocFunctionTypeParameterStub>
  implements JSDocFunctionTypeParameter {

  public JSDocFunctionTypeParameterImpl(ASTNode node) {
    super(node);
  }

  public JSDocFunctionTypeParameterImpl(JSDocFunctionTypeParameterStub stub, IElementType type) {
    super(stub, type);
  }

  @Override
  public @NotNull JSParameterTypeDecorator getTypeDecorator() {
    TypeScriptType element = getParameterType();
    // A postfix `string?` is already reported by isOptional, so its nullable wrapper is dropped
    // and the inner type is used; a prefix `?string` keeps its nullability.
    if (element instanceof JSDocDecoratedTypeImpl && isNullablePostfixDecoratedType((JSDocDecoratedTypeImpl)element)) {
      element = ((JSDocDecoratedTypeImpl)element).getNestedType();
    }
    // A parameter with no type element is typed as any.
    JSType type = element == null ? JSAnyType.get(this) : element.getJSType();

    // For a rest parameter `...number[]`, each extra argument is number, so an array yields its
    // element type, and a one-element tuple `[number]` unwraps the same way; any other type is
    // kept whole.
    if (isRest()) {
      if (type instanceof JSTupleType && ((JSTupleType)type).getTypes().size() == 1) {
        type = ((JSTupleType)type).getTypeByIndex(0);
      }
      else if (type instanceof JSArrayType) {
        type = ((JSArrayType)type).getType();
      }
    }

    return new JSParameterTypeDecoratorImpl(getName(), type, isOptional(), isRest(), true);
  }

  @Override
  public @Nullable TypeScriptType getParameterType() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  public boolean isOptional() {
    final JSDocFunctionTypeParameterStub stub = getGreenStub();
    if (stub != null) return stub.isOptional();
    // An `=` child marks the parameter optional, as in `function(string=)`.
    PsiElement argTypeQuest = findChildByType(JSTokenTypes.EQ);
    if (argTypeQuest == null) argTypeQuest = findChildByType(JSTokenTypes.QUEST); // (?:?string) = undefined | string
    if (argTypeQuest != null) return true;
    // With neither token, a postfix-nullable type such as `string?` also counts as optional, which
    // matches getTypeDecorator stripping that wrapper.
    final TypeScriptType type = getParameterType();
    if (type instanceof JSDocDecoratedTypeImpl) {
      return isNullablePostfixDecoratedType((JSDocDecoratedTypeImpl)type);
    }
    return false;
  }

  /**
   * True only for a `?` placed after the type; a prefix `?T` or any `!` mark does not qualify.
   */
  private static boolean isNullablePostfixDecoratedType(@NotNull JSDocDecoratedTypeImpl type) {
    final JSDecoratedType.TypeDecoration decorator = type.getDecorator();
    return decorator == JSDecoratedType.TypeDecoration.JSDOC_NULLABLE && type.isPostfix();
  }

  @Override
  public boolean isThis() {
    final JSDocFunctionTypeParameterStub stub = getGreenStub();
    if (stub != null) return stub.isThis();
    // A `this` keyword child marks a `this:` parameter, which the function type uses as its
    // receiver type rather than as a positional parameter.
    final PsiElement argTypeThis = findChildByType(JSTokenTypes.THIS_KEYWORD);
    return argTypeThis != null;
  }

  @Override
  public boolean isNew() {
    final JSDocFunctionTypeParameterStub stub = getGreenStub();
    if (stub != null) return stub.isNew();
    // A `new` keyword child marks a `new:` parameter, whose type becomes the constructed type in
    // the enclosing function type.
    final PsiElement argTypeNew = findChildByType(JSTokenTypes.NEW_KEYWORD);
    return argTypeNew != null;
  }

  @Override
  public boolean isRest() {
    JSDocFunctionTypeParameterStub stub = getGreenStub();
    if (stub != null) return stub.isRest();
    // A `...` token child marks a rest parameter.
    PsiElement argTypeDots = findChildByType(JSTokenTypes.DOT_DOT_DOT);
    return argTypeDots != null;
  }

  @Override
  public String getName() {
    final JSDocFunctionTypeParameterStub stub = getGreenStub();
    if (stub != null) return stub.getName();
    // The name is null when no variable name identifier is found under the node.
    ASTNode argName = JSVariableBaseImpl.findVariableNameIdentifier(getNode());
    return argName != null ? argName.getText() : null;
  }
}
