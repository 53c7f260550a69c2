/*
 * An in-memory JavaScript variable with no source text of its own, attached to a real PSI element
 * that serves as its parent, declaration scope, containing file and source of validity. It reports
 * a fixed name, an optional type and an access type, and answers every initializer, statement,
 * type-element, name-identifier and attribute-list query with null or false. Resolution reaches it
 * through processDeclarations, which hands the variable itself to the scope processor. Renaming
 * always throws, and two instances are equivalent when they share the same parent object and name.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.index.JSItemPresentation;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.ElementBase;
import com.intellij.psi.impl.light.LightElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImplicitJSVariableImpl extends LightElement implements JSVariable {
  private final PsiElement myParent;
  private final String myName;
  private final @Nullable JSType myType;
  private final JSAttributeList.AccessType myAccessType;

  /**
   * Convenience form that fixes the access type at PRIVATE.
   */
  public ImplicitJSVariableImpl(String name, String type, @NotNull PsiElement element) {
    this(name, type, JSAttributeList.AccessType.PRIVATE, element);
  }

  public ImplicitJSVariableImpl(String name, String type, JSAttributeList.AccessType accessType, @NotNull PsiElement element) {
    // The language follows the dialect detected for the element, unlike the JSType constructor,
    // which always uses plain JavaScript.
    super(element.getManager(), DialectDetector.calculateJSLanguage(element));
    myName = name;
    myAccessType = accessType;
    myParent = element;
    // The type is built from its name, with a type source that points back at this variable.
    myType = JSNamedType.createType(type, JSTypeSourceFactory.createTypeSource(this, true), JSContext.INSTANCE);
  }

  /**
   * Takes a ready-made type, which may be null; the access type is always PRIVATE here.
   */
  public ImplicitJSVariableImpl(String name, @Nullable JSType type, PsiElement parent) {
    super(parent.getManager(), JavascriptLanguage.INSTANCE);
    myName = name;
    myType = type;
    myAccessType = JSAttributeList.AccessType.PRIVATE;
    myParent = parent;
  }

  @Override
  public JSAttributeList getAttributeList() {
    return null;
  }

  @Override
  public boolean isValid() {
    // Validity is borrowed from the parent, so the variable goes stale as soon as the parent does.
    return myParent.isValid();
  }

  @Override
  public PsiElement getParent() {
    return myParent;
  }

  @Override
  public PsiFile getContainingFile() {
    return myParent.getContainingFile();
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // JavaScript visitors see it as an ordinary variable; any other visitor gets the generic
    // element callback.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSVariable(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public PsiElement copy() {
    // The copy goes through the JSType constructor, so it always has PRIVATE access and the plain
    // JavaScript language, whatever this instance was built with.
    return new ImplicitJSVariableImpl(myName, myType, myParent);
  }

  public boolean canNavigate() {
    return false;
  }

  @Override
  public boolean hasInitializer() {
    return false;
  }

  @Override
  public JSExpression getInitializer() {
    return null;
  }

  @Override
  public JSExpression getInitializerOrStub() {
    return getInitializer();
  }

  @Override
  @Nullable
  public JSVarStatement getStatement() {
    return null;
  }

  @Override
  @Nullable
  public String getLiteralOrReferenceInitializerText() {
    return null;
  }

  @Override
  @Nullable
  public JSType getJSType() {
    return myType;
  }

  @Override
  public PsiElement getTypeElement() {
    return null;
  }

  @Override
  public boolean isConst() {
    return false;
  }

  @Override
  public boolean isLocal() {
    // Local only when a JSFunction encloses the parent; the lookup is strict, so a parent that is
    // itself a function does not count.
    return PsiTreeUtil.getParentOfType(myParent, JSFunction.class) != null;
  }

  @Override
  public boolean hasBlockScope() {
    return false;
  }

  @Override
  public boolean isDeprecated() {
    return false;
  }

  @Override
  public PsiElement getDeclarationScope() {
    return myParent;
  }

  @Override
  public String getQualifiedName() {
    // The qualified name is the bare name, with no namespace prefix.
    return myName;
  }

  @Override
  public ASTNode findNameIdentifier() {
    return null;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public PsiElement setName(@NotNull @NonNls String name) throws IncorrectOperationException {
    // Implicit variables cannot be renamed; callers must handle IncorrectOperationException.
    throw new IncorrectOperationException();
  }

  @Override
  public PsiElement getNameIdentifier() {
    return null;
  }

  public String toString() {
    return "js_implicit_var:"+myName + ", type:"+myType + ", parent:" + myParent;
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    // Parents are compared by identity and names by value; type and access type are ignored, so
    // two variables named the same on one parent are equivalent even with different types.
    return another == this ||
      another instanceof ImplicitJSVariableImpl &&
        myParent == ((ImplicitJSVariableImpl)another).myParent &&
        myName.equals(((ImplicitJSVariableImpl)another).myName);

  }

  @Nullable
  @Override
  public Icon getIcon(int flags) {
    // Uses the platform variable icon, with a visibility overlay for the stored access type when
    // the flags request one.
    return ElementBase.iconWithVisibilityIfNeeded(
      flags,
      IconManager.getInstance().getPlatformIcon(PlatformIcons.Variable),
      myAccessType.getIcon()
    );
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Offers only this variable, whatever lastParent and place are, and returns the processor's
    // answer on whether to keep going.
    return processor.execute(this, state);
  }

  @Override
  @NotNull
  public JSContext getJSContext() {
    // Reports an unknown context, even though the string constructor builds its type with
    // JSContext.INSTANCE.
    return JSContext.UNKNOWN;
  }

  @Nullable
  @Override
  public JSQualifiedName getNamespace() {
    // Because the qualified name is just the name, the namespace is derived from that bare name.
    return JSPsiImplUtils.buildNamespaceFromQualifiedName(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    return true;
  }

  @Override
  @NotNull
  public JSAttributeList.AccessType getAccessType() {
    final JSAttributeList attributeList = getAttributeList();
    // The attribute list is always null here, so this yields the access type given at construction,
    // as getIcon does.
    final JSAttributeList.AccessType accessType = attributeList != null ? attributeList.getAccessType() : myAccessType;
    return accessType;
  }

  public ItemPresentation getPresentation() {
    return new JSItemPresentation(this);
  }

  @Override
  @NotNull
  public JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.NONE;
  }

  @NotNull
  @Override
  public JSNamespace getJSNamespace() {
    return JSNamedTypeFactory.buildJSNamespace(this);
  }
}
