/*
 * Implements the tree element for a JavaScript function expression, built either from a parsed AST
 * node or from a stub. Most flag and namespace queries first read the green stub when one is
 * loaded and otherwise work the answer out from the tree, so the stub values and the tree analysis
 * must agree. The name, icon, namespace and class-likeness fall back to the element this
 * expression is assigned to or initializes, found through getElementAssignedTo or JSPsiImplUtils.
 * For resolution, the function's own name is visible inside its body, and nothing is offered to
 * outer scopes.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSFunctionExpressionStub;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSFunctionExpressionImpl<StubT extends JSFunctionExpressionStub<?>> extends JSFunctionBaseImpl<StubT> implements
                                                                                                                     JSFunctionExpression {
  /**
   * Used when the element is created from a parsed AST node; the other constructor wraps a stub of
   * the given element type instead.
   */
  public JSFunctionExpressionImpl(final ASTNode node) {
    super(node);
  }

  public JSFunctionExpressionImpl(StubT stub, IElementType elementType) {
    super(stub, elementType);
  }

  @Override
  public void accept(final @NotNull PsiElementVisitor visitor) {
    // JS-aware visitors get the specific callback, and any other visitor falls back to the generic
    // visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionExpression(this);
    } else {
      visitor.visitElement(this);
    }
  }

  @Override
  public JSExpression replace(@NotNull JSExpression newEl) {
    // Replacement goes through JSChangeUtil, and the expression it returns is what callers should
    // use afterwards.
    return JSChangeUtil.replaceExpression(this, newEl);
  }

  @Override
  public @Nullable PsiElement getOwnNameIdentifier() {
    PsiElement parent = getParent();
    if (parent instanceof JSProperty) {
      // When the parent property has no colon token, the function reports no own name identifier.
      if (parent.getNode().findChildByType(JSTokenTypes.COLON) == null) return null;
    }
    ASTNode candidate = JSPsiImplUtils.findNameIdentifierOfFunction(getNode(), true);
    return candidate != null? candidate.getPsi():null;
  }

  @Override
  public ASTNode findNameIdentifier() {
    final PsiElement ownNameIdentifier = getOwnNameIdentifier();
    if (ownNameIdentifier != null) return ownNameIdentifier.getNode();
    // An expression without its own identifier uses the identifier of the element it initializes;
    // when there is neither, the result is null.
    final JSQualifiedNamedElement elementAssignedTo = getElementAssignedTo();
    if (elementAssignedTo != null) return elementAssignedTo.findNameIdentifier();
    return null;
  }

  @Override
  public void delete() throws IncorrectOperationException {
    PsiElement parent = getParent();
    // When this expression sits inside an assignment, only the left operand is deleted and the
    // method returns without calling super.delete().
    if( parent instanceof JSAssignmentExpression) {
      ((JSAssignmentExpression)parent).getLOperand().delete();
      return;
    }
    super.delete();
  }

  @Override
  public Icon getIcon(int flags) {
    PsiElement context = getContext();
    // In an export-assignment context the plain function icon is used, whatever the expression is
    // assigned to.
    if (context instanceof JSExportAssignment) {
      return IconManager.getInstance().getPlatformIcon(PlatformIcons.Function);
    }

    final JSQualifiedNamedElement assignedTo = getElementAssignedTo();
    // With no assignment target, the method icon is passed through blendFlags; otherwise the
    // target's own icon is asked for with the same flags.
    return assignedTo == null ?
      blendFlags(IconManager.getInstance().getPlatformIcon(PlatformIcons.Method), true, false):
      assignedTo.getIcon(flags);
  }

  @Override
  public boolean isGetProperty() {
    // A loaded green stub is taken as the answer without looking at the tree; the cast requires
    // every stub of this element to be a JSFunctionStubBase.
    JSFunctionStubBase baseStub = (JSFunctionStubBase)getGreenStub();
    if (baseStub != null) return baseStub.isGetProperty();

    // With no stub, this is true if the base class reports a getter or a get keyword is found as
    // an access identifier.
    return super.isGetProperty() ||
           JSPropertyImpl.findAccessNodeAsIdentifier(JSTokenTypes.GET_KEYWORD, getNode()) !=null;
  }

  @Override
  public boolean isSetProperty() {
    JSFunctionStubBase baseStub = (JSFunctionStubBase)getGreenStub();
    if (baseStub != null) return baseStub.isSetProperty();

    // Mirrors isGetProperty, using the set keyword.
    return super.isSetProperty() ||
           JSPropertyImpl.findAccessNodeAsIdentifier(JSTokenTypes.SET_KEYWORD, getNode()) != null;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace_2() {
    JSFunctionStubBase baseStub = (JSFunctionStubBase)getGreenStub();
    // Lookup order is stub, then the element this expression initializes, and finally null.
    if (baseStub != null) return baseStub.getNamespace_2();

    JSQualifiedNamedElement baseElement = getElementAssignedTo();
    if(baseElement != null) return baseElement.getNamespace_2();

    return null;
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    JSFunctionStubBase baseStub = (JSFunctionStubBase)getGreenStub();
    if (baseStub != null) return baseStub.isNamespaceExplicitlyDeclared();

    JSQualifiedNamedElement baseElement = getElementAssignedTo();
    // Without a stub or an assignment target, the namespace counts as not explicitly declared.
    return baseElement != null && baseElement.isNamespaceExplicitlyDeclared();
  }

  @Override
  public @NotNull JSNamespace getJSNamespace() {
    JSFunctionStubBase baseStub = (JSFunctionStubBase)getGreenStub();
    if (baseStub != null) {
      // The stub builds the namespace with this element as its source.
      final JSNamespace result = baseStub.getNamespaceWithSource(this);
      return result;
    }

    // The namespace of the initialized element takes precedence over the one the base class
    // computes.
    JSNamespace ns = JSPsiImplUtils.getJSNamespaceFromInitializedElement(this);
    if (ns != null) {
      return ns;
    }

    final JSNamespace result = super.getJSNamespace();
    return result;
  }

  @Override
  protected boolean processInnerAndBodyDeclarations(@NotNull PsiScopeProcessor processor,
                                                    @NotNull ResolveState resolveState,
                                                    PsiElement lastParent,
                                                    @NotNull PsiElement place,
                                                    ResolveProcessor.ProcessingOptions funInternalDefsProcessingOptions) {
    // Base-class declarations are processed first; a false result means the processor asked to
    // stop, so that is passed straight up.
    if (!super.processInnerAndBodyDeclarations(processor,resolveState,lastParent, place, funInternalDefsProcessingOptions)) return false;

    // a named function expression can refer to itself by name from within its own body
    if (lastParent != null && lastParent.getParent() == this) {
      // Only a real own identifier is offered, so a name borrowed from an assignment target is
      // never resolvable from inside the body.
      if (getOwnNameIdentifier() != null) {
        if (!processor.execute(this, resolveState)) return false;
      }
    }
    return true;
  }

  @Override
  protected boolean processOuterDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState resolveState,
                                             @NotNull PsiElement place) {
    // Contributes no declarations to outer scopes and never stops the walk.
    return true;
  }

  @Override
  public boolean isAnonymousFunctionCall() {
    JSFunctionStubBase baseStub = (JSFunctionStubBase)getGreenStub();
    if (baseStub != null) {
      return baseStub.isAnonymousFunCall();
    }

    // Without a stub, the answer is true exactly when JSSymbolUtil finds an anonymous call for
    // this function.
    return JSSymbolUtil.getAnonymousFunCall(this) != null;
  }

  @Override
  public @Nullable JSQualifiedNamedElement getElementAssignedTo() {
    return JSPsiImplUtils.getInitializedElement(this);
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
      JSFunctionStubBase baseStub = (JSFunctionStubBase)getGreenStub();
      if (baseStub != null) {
          JSElementBase.ClassOrInterface classOrInterface = baseStub.isClassOrInterface();
          return classOrInterface;
      }

      final JSQualifiedNamedElement initializedElement = JSPsiImplUtils.getInitializedElement(this);
      if (initializedElement != null) {
        // Any expression that initializes an element is reported as NONE, before the base-class
        // logic runs.
        JSElementBase.ClassOrInterface coi = JSElementBase.ClassOrInterface.NONE;
        return coi;
      }

      JSElementBase.ClassOrInterface classOrInterface = super.isClassOrInterface();
      return  classOrInterface;
  }

  @Override
  public boolean isShorthandArrowFunction() {
    // The arrow flags live on the expression-specific stub type, so the cast is to
    // JSFunctionExpressionStub rather than the base stub.
    JSFunctionExpressionStub baseStub = (JSFunctionExpressionStub)getGreenStub();
    if (baseStub != null) {
      return baseStub.isShorthandArrowFunction();
    }

    return JSPsiImplUtils.isShorthandArrowFunction(this);
  }

  @Override
  public boolean isArrowFunction() {
    JSFunctionExpressionStub baseStub = (JSFunctionExpressionStub)getGreenStub();
    if (baseStub != null) {
      return baseStub.isArrowFunction();
    }

    // Same stub-then-tree order as isShorthandArrowFunction, with the check done by
    // JSPsiImplUtils.
    return JSPsiImplUtils.isArrowFunction(this);
  }
}
