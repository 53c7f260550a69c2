/*
 * Represents an expression's contextual type lazily: it stores only the expression's text range.
 * At substitution it finds the expression again in the source file and asks the dialect handlers
 * for its contextual expected type. Its text form is #ctypeof followed by the range offsets.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSExpectedTypeKind;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.openapi.util.Segment;
import com.intellij.psi.PsiElement;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The contextual type of an expression: the type its position expects, such as the parameter type of a call
 * argument.
 */
public final class JSContextualTypeOfImpl extends JSEvaluableTypeBase {
  public JSContextualTypeOfImpl(@NotNull JSExpression expression, @NotNull JSTypeSource source) {
    // Only the range is kept, not the expression, so the type can be serialized and copied without
    // the element.
    this(source, expression.getTextRange());
  }

  private JSContextualTypeOfImpl(@NotNull JSTypeSource source, @NotNull Segment range) {
    super(source, range);
  }

  JSContextualTypeOfImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected String getPrefix() {
    return "#ctypeof";
  }

  @Override
  protected String getPostfix() {
    return "";
  }

  @Override
  protected boolean isElementAcceptable(@NotNull PsiElement element) {
    return element instanceof JSExpression;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // If no expression covers the range exactly, null is returned and the type is left as it is.
    PsiElement element = findElementToProcess(myRange);
    if (!(element instanceof JSExpression)) return null;
    JSType expected = JSDialectSpecificHandlersFactory.findExpectedType((JSExpression)element, JSExpectedTypeKind.CONTEXTUAL);
    // An expression with no contextual type yields any under this type's source.
    return expected != null ? expected : JSAnyType.get(getSource());
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSContextualTypeOfImpl(source, myRange);
  }
}
