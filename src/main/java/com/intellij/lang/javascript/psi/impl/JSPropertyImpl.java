/*
 * Models one entry of an object literal. The name comes from the stub when there is one, else from
 * the first name token or reference before the colon, else from a computed name. The value is the
 * expression after the colon or, for a shorthand, the reference that is also the name; the
 * initializer, type and shorthand checks all build on it. Renaming and shorthand changes parse a
 * small literal and move its children into this node. The namespace and qualified name come from
 * the stub or from the enclosing tree.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSKeywordElementType;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSConstStatusOwner;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSLiteralType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property of an object literal: `name: value`, the shorthand `name`, or `[computed]: value`.
 */
public class JSPropertyImpl extends JSQualifiedNamedElementBaseImpl<JSQualifiedStub<JSProperty>> implements JSProperty, JSComputedPropertyNameOwner, JSConstStatusOwner {
  public JSPropertyImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSProperty(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * An identifier spelled as the given accessor keyword and followed by the name, as in a getter
   * written `get name()` whose `get` was read as an identifier.
   */
  public static @Nullable ASTNode findAccessNodeAsIdentifier(@NotNull IElementType keyword, @NotNull ASTNode node) {
    // Keyword element types carry their own spelling; any other type falls back to its toString
    // text.
    String text = keyword instanceof JSKeywordElementType keywordType ? keywordType.getKeyword() : keyword.toString();
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Only the first identifier child is examined. If it is not spelled as the keyword the
      // result is null, even when a later identifier is.
      if (child.getElementType() == JSTokenTypes.IDENTIFIER) {
        if (!text.equals(child.getText())) return null;
        for (ASTNode next = child.getTreeNext(); next != null; next = next.getTreeNext()) {
          // A property-name token anywhere later among the siblings qualifies, so in `get x()` the
          // get identifier is returned. A lone `get()` gives null.
          if (JSKeywordSets.PROPERTY_NAMES.contains(next.getElementType())) return child;
        }
        return null;
      }
    }
    return null;
  }

  @Override
  public @Nullable ES6ComputedName getComputedPropertyName() {
    return getStubOrPsiChild(JSElementTypesImpl.COMPUTED_NAME);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // The scan stops at the colon, so tokens of the value are never taken as the name. Without a
    // colon, all children are scanned.
    ASTNode colon = getNode().findChildByType(JSTokenTypes.COLON);
    for (ASTNode node = getNode().getFirstChildNode(); node != null && node != colon; node = node.getTreeNext()) {
      // A token in PROPERTY_NAMES is itself the name token.
      if (JSKeywordSets.PROPERTY_NAMES.contains(node.getElementType())) return node;
      // In a shorthand the name sits inside the reference expression, so that reference's name
      // element is used.
      if (node.getPsi() instanceof JSReferenceExpression reference) {
        PsiElement name = reference.getReferenceNameElement();
        return name != null ? name.getNode() : null;
      }
    }
    return null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public @Nullable String getName() {
    // The name stored in the stub is preferred, so the tree is not read for it.
    JSQualifiedStub<JSProperty> stub = getGreenStub();
    if (stub != null) return stub.getName();
    ASTNode name = findNameIdentifier();
    if (name != null) {
      // Quoted names are unquoted and unescaped, so `{'a-b': 1}` is named a-b.
      return JSTokenTypes.STRING_LITERALS.contains(name.getElementType()) ? JSStringUtil.unquoteAndUnescapeString(name.getText()) : name.getText();
    }
    // With no name token, the computed name yields a name only when its expression can act as one.
    return JSPsiImplUtils.getValidNameFromComputedName(getComputedPropertyName());
  }

  /**
   * The name of a property of an object literal refers to the member of the literal's expected type.
   */
  @Override
  public @Nullable PsiReference getReference() {
    // Only a property directly inside an object literal and with a name token gets a reference, so
    // a computed name gets none.
    String name = getName();
    return name != null && getNameIdentifier() != null && getParent() instanceof JSObjectLiteralExpression
           ? new JSPropertyNameReference(this, name) : null;
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    PsiReference reference = getReference();
    return reference != null ? new PsiReference[]{reference} : PsiReference.EMPTY_ARRAY;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    // Expanding first gives a shorthand its own name token. Renaming `{a}` to b therefore gives
    // `{b: a}`, whose value still refers to a.
    if (isShorthanded()) expandShorthand();
    ASTNode name = findNameIdentifier();
    // Nothing is replaced when the name is unchanged.
    if (name != null && !newName.equals(getName())) {
      name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    }
    return this;
  }

  /**
   * The expression after the colon, or for a shorthand the reference that is also the name.
   */
  public @Nullable JSExpression getValue() {
    ASTNode colon = getNode().findChildByType(JSTokenTypes.COLON);
    // Without a colon, a property with a computed name has no value. Otherwise the first
    // expression child is returned, which for `{a}` is the reference a.
    if (colon == null) {
      return getComputedPropertyName() == null ? findChildByClass(JSExpression.class) : null;
    }
    // The first expression after the colon is the value; any comments or whitespace between them
    // are passed over.
    for (ASTNode node = colon.getTreeNext(); node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  @Override
  public boolean hasInitializer() {
    return getValue() != null;
  }

  @Override
  public @Nullable JSExpression getInitializer() {
    return getValue();
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    // The value is read from the tree on this path too.
    return getValue();
  }

  @Override
  public boolean isGetProperty() {
    return getNode().findChildByType(JSTokenTypes.GET_KEYWORD) != null;
  }

  @Override
  public boolean isSetProperty() {
    return getNode().findChildByType(JSTokenTypes.SET_KEYWORD) != null;
  }

  /**
   * `{name}`: no colon, and the value is the reference that names the property.
   */
  @Override
  public boolean isShorthanded() {
    // A colon rules out `{a: a}`. A colonless property whose value is not a reference is not a
    // shorthand either.
    return getNode().findChildByType(JSTokenTypes.COLON) == null && getValue() instanceof JSReferenceExpression;
  }

  /**
   * Turns `{name}` into `{name: name}`.
   */
  @Override
  public boolean expandShorthand() {
    JSExpression value = getValue();
    if (!isShorthanded() || value == null) return false;
    // For `{a}` the text parsed is `({a: a})`.
    return replaceWithProperty(value.getText() + ": " + value.getText());
  }

  /**
   * Turns `{name: name}` into `{name}`.
   */
  @Override
  public boolean collapseToShorthand() {
    JSExpression value = getValue();
    String name = getName();
    // Refused for a qualified value such as `{a: x.a}`, and for a differing name such as `{a: b}`,
    // since `{a}` would then mean something else.
    if (isShorthanded() || name == null || !(value instanceof JSReferenceExpression reference) ||
        reference.getQualifier() != null || !name.equals(reference.getReferenceName())) {
      return false;
    }
    return replaceWithProperty(name);
  }

  private boolean replaceWithProperty(@NotNull String propertyText) {
    // The text is parsed with this property as context. The new property's children then replace
    // this node's children, so this element stays the one in the tree.
    JSObjectLiteralExpression literal = JSChangeUtil.createExpressionPsiWithContext("({" + propertyText + "})", this, JSObjectLiteralExpression.class);
    JSProperty property = literal != null ? literal.getFirstProperty() : null;
    // When the text yields no property, false is returned and the tree is left unchanged.
    if (property == null) return false;
    getNode().replaceAllChildrenToChildrenOf(property.getNode());
    return true;
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    return JSImplicitElementProviderImpl.getIndexingData(this);
  }

  /**
   * The type of the value; under {@code as const} a literal keeps its own type.
   */
  @Override
  public @Nullable JSType getJSType() {
    JSExpression value = getValue();
    JSType type = value != null ? JSResolveUtil.getExpressionJSType(value) : null;
    // The literal type is copied without widening, so under as const `{a: 'x'}` keeps the type 'x'
    // rather than string.
    return type instanceof JSLiteralType literal && isConst() ? literal.copyWithAllowWidening(false) : type;
  }

  /**
   * A property of an object literal under {@code as const} is readonly.
   */
  @Override
  public boolean isConst() {
    return JSTypeEvaluator.isInConstContext(this);
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    return JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    // like a variable outside a class, a property is on the static side of its namespace (the element the literal initializes)
    return JSContext.STATIC;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    JSQualifiedStub<JSProperty> stub = getGreenStub();
    // A stub holds the namespace recorded at indexing; without one it is worked out from the tree.
    if (stub != null) return stub.getNamespace();
    return JSPsiImplUtils.calculateNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    JSQualifiedStub<JSProperty> stub = getGreenStub();
    // Always false without a stub, since the tree path keeps no such flag.
    return stub != null && stub.isNamespaceExplicitlyDeclared();
  }

  @Override
  public @Nullable String getQualifiedName() {
    String name = getName();
    if (name == null) return null;
    JSQualifiedName namespace = getNamespace();
    // For `var x = {a: {b: 1}}`, b's namespace comes from a, whose own comes from x, so the result
    // is x.a.b.
    return namespace != null ? namespace.getQualifiedName() + "." + name : name;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    JSQualifiedStub<JSProperty> stub = getGreenStub();
    // Without a stub the property is never reported as a class or interface.
    return stub != null ? stub.isClassOrInterface() : JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  public boolean isNumericKey() {
    ASTNode name = findNameIdentifier();
    // Only a bare number token counts. A quoted '1' is a string token and gives false.
    return name != null && name.getElementType() == JSTokenTypes.NUMERIC_LITERAL;
  }
}
