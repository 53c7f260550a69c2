/*
 * Rewrites object-literal properties and destructuring properties between shorthand and key-value
 * form. Each rewrite builds replacement text, parses it into a throwaway PSI tree in the
 * original's context, and swaps the parsed node in with replace. Object-literal text goes through
 * replacePropertyWithText as a one-property object literal. Destructuring text goes through
 * destructuringPropertyFromText as a braced parameter or variable item. Most methods return the
 * element now in the tree, or null when the shape the rewrite needs is absent.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSDestructuringShorthandedProperty;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SyntaxTraverser;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ES6ChangeUtil {
  private ES6ChangeUtil() {
  }

  /**
   * Delegates to the property's own collapse and returns the same instance on success, or null
   * when the property could not be collapsed.
   */
  @Nullable
  public static JSProperty replaceWithShorthand(@NotNull final JSProperty property) {
    if (property.collapseToShorthand()) return property;
    return null;
  }

  /**
   * Same contract as the shorthand collapse: the property itself when expansion succeeded,
   * otherwise null, even though the result is not marked nullable.
   */
  public static JSProperty expandShorthandProperty(@NotNull final JSProperty property) {
    if (property.expandShorthand()) return property;
    return null;
  }

  /**
   * For a shorthand `a` and value `b + 1` the text is `{a:b + 1}`, whose single property replaces
   * the original; the returned node is the one now in the tree.
   */
  public static JSProperty expandShorthandPropertyWithValue(@NotNull JSProperty property, @NotNull String value){
    String text = String.format("{%s:%s}", property.getName(), value);
    return replacePropertyWithText(property, text);
  }

  /**
   * The old name becomes the value, so shorthand `a` with name `key` yields `{key:a}`; the
   * replacement node is not returned.
   */
  public static void expandShorthandPropertyWithName(@NotNull JSProperty property, @NotNull String name){
    String text = String.format("{%s:%s}", name, property.getName());
    replacePropertyWithText(property, text);
  }

  /**
   * The destructuring element's own text, for example `x` or `x = 1`, is reparsed as a whole
   * property, which drops the key-value wrapper. Returns null when there is no destructuring
   * element to keep.
   */
  @Nullable
  public static JSDestructuringProperty replaceWithShorthand(@NotNull final JSDestructuringProperty property) {
    final JSInitializerOwner element = property.getDestructuringElement();
    if (element == null) return null;
    final JSDestructuringProperty replacement = destructuringPropertyFromText(element.getText(), property);
    return (JSDestructuringProperty)property.replace(replacement);
  }

  /**
   * Reuses the property name as the variable name, so `x` becomes `x : x`; returns null when the
   * property has no name.
   */
  @Nullable
  public static JSDestructuringProperty expandDestructuringProperty(@NotNull final JSDestructuringShorthandedProperty shorthanded) {
    String name = shorthanded.getName();
    if (name == null) return null;
    return expandDestructuringPropertyWithVariableName(shorthanded, name);
  }
  /**
   * A default value is carried over: shorthand `x = 5` with variable name `y` builds `x : y=5`,
   * which is parsed and swapped in for the shorthand.
   */
  @NotNull
  public static JSDestructuringProperty expandDestructuringPropertyWithVariableName(@NotNull final JSDestructuringShorthandedProperty shorthanded, @NotNull String variableName) {
    String text = String.format("%s : %s", shorthanded.getName(), variableName);
    JSVariable variable = shorthanded.getDestructuringElement();
    if (variable != null && variable.getInitializer() != null) {
      text += "=" + variable.getInitializer().getText();
    }
    final JSDestructuringProperty expanded = destructuringPropertyFromText(text, shorthanded);
    return (JSDestructuringProperty)shorthanded.replace(expanded);
  }

  /**
   * Wraps the text in braces, e.g. `{x : y}`, and parses it as a catch parameter inside a catch
   * block, as a parameter inside a parameter list, and otherwise as a variable, so the new
   * property parses like its surroundings. The first destructuring property found in the parsed
   * tree is the result.
   */
  private static JSDestructuringProperty destructuringPropertyFromText(String text, @NotNull JSDestructuringProperty shorthanded) {
    final PsiElement container = JSDestructuringUtil.getParentSkippingDestructuring(shorthanded);
    final JSDestructuringElement destructuringElement =
      (JSDestructuringElement)JSPsiElementFactory.createParameterOrVariableItem(String.format("{%s}", text),
                                                                      shorthanded,
                                                                      container instanceof JSCatchBlock,
                                                                      container instanceof JSParameterList);
    return SyntaxTraverser.psiTraverser(destructuringElement).filter(JSDestructuringProperty.class).first();
  }

  private static JSProperty replacePropertyWithText(@NotNull JSProperty property, @NotNull String text){
    JSObjectLiteralExpression expression = JSChangeUtil.createExpressionPsiWithContext(text, property, JSObjectLiteralExpression.class);
    // If the text does not parse to an object literal, the original property is returned
    // untouched.
    if (expression == null) return property;
    return (JSProperty) property.replace(Objects.requireNonNull(expression.getFirstProperty()));
  }

  /**
   * Requires at least one existing property, because the first one supplies the parsing context
   * and the last one is the anchor. A comma is inserted after the last property and the new
   * property after that comma, so `{a, b}` with `c` gains `c` at the end.
   */
  public static void addDestructuringProperty(@NotNull JSDestructuringObject destructuringObject, @NotNull String newName) {
    JSDestructuringProperty[] properties = destructuringObject.getProperties();
    JSDestructuringProperty newProperty = destructuringPropertyFromText(newName, properties[0]);
    PsiElement comma = JSChangeUtil.createTokenElement(destructuringObject, JSTokenTypes.COMMA, ",");
    comma = destructuringObject.addAfter(comma, properties[properties.length - 1]);
    destructuringObject.addAfter(newProperty, comma);
  }
}
