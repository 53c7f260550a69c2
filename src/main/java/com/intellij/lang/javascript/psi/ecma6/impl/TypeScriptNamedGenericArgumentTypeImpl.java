/*
 * Implements a named type argument inside a TypeScript type argument list, and the element is also
 * its own reference to a type parameter. Resolution takes the name from the stub or the identifier
 * child and finds the owner declaration with resolveOwner. It then picks the owner's type
 * parameter with the same name, and ResolveCache keeps the result. Rename and bind both replace
 * the identifier leaf with a freshly generated one. calculateType wraps the argument's value type
 * in a substitutor type tagged with the name, and falls back to any when there is no value type.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptQualifiedNameResolver;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPsiReferenceElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNamedGenericArgumentType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.TypeScriptNamedGenericArgumentTypeStub;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeSubstitutorType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.resolve.ResolveCache;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.rename.BindablePsiReference;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptNamedGenericArgumentTypeImpl extends JSStubElementImpl<TypeScriptNamedGenericArgumentTypeStub> implements TypeScriptNamedGenericArgumentType,
                                                                                                                                         JSPsiReferenceElement,
                                                                                                                                         BindablePsiReference {
  public TypeScriptNamedGenericArgumentTypeImpl(ASTNode node) {
    super(node);
  }

  /**
   * Stub-backed constructor; with a green stub present, getGenericName reads the name from the
   * stub instead of the AST.
   */
  public TypeScriptNamedGenericArgumentTypeImpl(TypeScriptNamedGenericArgumentTypeStub stub, IElementType type) {
    super(stub, type);
  }

  /**
   * JS visitors get the dedicated visit method for this node; any other visitor gets the
   * superclass behaviour.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptNamedGenericArgumentType(this);
    }
    else {
      super.accept(visitor);
    }
  }

  /**
   * The element is its own single reference, so getElement returns this and the range is measured
   * inside this element.
   */
  @Override
  public PsiReference getReference() {
    return this;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return this;
  }

  @Override
  public @Nullable String getReferenceName() {
    return getGenericName();
  }

  @Override
  public @Nullable PsiElement getReferenceNameElement() {
    // Null when the identifier token is absent, as in incomplete code.
    ASTNode identifier = this.getGenericNameIdentifier();
    return identifier == null ? null : identifier.getPsi();
  }

  /**
   * Takes the first IDENTIFIER token among the direct children; the reference name, canonical
   * text, range and rename all read this node.
   */
  private @Nullable ASTNode getGenericNameIdentifier() {
    return this.getNode().findChildByType(JSTokenTypes.IDENTIFIER);
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    ASTNode identifier = this.getGenericNameIdentifier();
    // With no identifier the reference covers an empty range.
    if (identifier == null) {
      return TextRange.EMPTY_RANGE;
    }

    TextRange identifierRange = identifier.getTextRange();
    return identifierRange.shiftLeft(identifier.getStartOffset());
  }

  /**
   * Not soft, so the platform treats a failure to resolve as a real unresolved reference.
   */
  @Override
  public boolean isSoft() {
    return false;
  }

  /**
   * Swaps the identifier leaf for a new IDENTIFIER leaf holding the new name and leaves the other
   * children untouched; with no identifier nothing changes and this is returned.
   */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    ASTNode thisNode = this.getNode();

    ASTNode oldNode = this.getGenericNameIdentifier();
    if (oldNode == null) {
      return this;
    }

    ASTNode newElement = ASTFactory.leaf(JSTokenTypes.IDENTIFIER, newElementName);
    // Marks the new leaf as generated code so that the code style machinery treats it as inserted
    // text.
    CodeEditUtil.setNodeGenerated(newElement, true);
    thisNode.replaceChild(oldNode, newElement);
    return this;
  }

  @Override
  public @NotNull String getCanonicalText() {
    ASTNode identifier = getGenericNameIdentifier();
    // Empty string when there is no identifier, which matches the empty range from
    // getRangeInElement.
    return identifier == null ? "" : identifier.getText();
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Only type parameters can be targets, so any other element is rejected without running
    // resolve.
    if (!(element instanceof TypeScriptTypeParameter)) {
      return false;
    }

    return element.isEquivalentTo(this.resolve());
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    return this.resolveWithCache();
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    // Binding to a type parameter renames this reference to that parameter's name; any other
    // element leaves it unchanged.
    if (!(element instanceof TypeScriptTypeParameter)) {
      return this;
    }

    String newElementName = ((TypeScriptTypeParameter)element).getName();
    return this.handleElementRename(newElementName);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] result = this.resolveWithCache();
    // doResolve yields zero or one result, so this is null exactly when no type parameter of the
    // owner carries this name.
    return result.length == 1 ? result[0].getElement() : null;
  }

  /**
   * Memoizes resolution for this element in the project's ResolveCache, which drops entries when
   * PSI changes; the flags ask for no recursion guard and complete-code mode.
   */
  private ResolveResult[] resolveWithCache() {
    PsiFile file = this.getContainingFile();
    return ResolveCache.getInstance(file.getProject())
      .resolveWithCaching(this, TypeScriptNamedGenericArgumentTypeImpl::doResolve, false, false, file);
  }

  /**
   * Adapter for ResolveCache that wraps the single target in a one-element array, or returns the
   * empty array; incompleteCode is ignored.
   */
  private static ResolveResult @NotNull [] doResolve(@NotNull TypeScriptNamedGenericArgumentTypeImpl element, boolean incompleteCode) {
    PsiElement target = element.doResolve();
    return target == null
           ? ResolveResult.EMPTY_ARRAY
           : new ResolveResult[]{new PsiElementResolveResult(target)};
  }

  /**
   * Finds the owner declaration, then returns the first type parameter whose name equals this
   * argument's name; for an owner Foo<A, B> and name B, parameter B is returned. Objects.equals
   * avoids a failure when either name is null.
   */
  private @Nullable PsiElement doResolve() {
    TypeScriptTypeParameterListOwner genericDeclaration = this.resolveOwner();
    if (genericDeclaration == null) {
      return null;
    }

    String referenceName = this.getGenericName();
    TypeScriptTypeParameter[] typeParameters = genericDeclaration.getTypeParameters();
    return Arrays.stream(typeParameters)
                 .filter(param -> Objects.equals(param.getName(), referenceName))
                 .findFirst()
                 .orElse(null);
  }

  @Override
  public Object @NotNull [] getVariants() {
    // Completion offers every type parameter of the owner, or nothing when no owner is found.
    TypeScriptTypeParameterListOwner genericDeclaration = this.resolveOwner();
    if (genericDeclaration == null) {
      return ArrayUtilRt.EMPTY_OBJECT_ARRAY;
    }

    return genericDeclaration.getTypeParameters();
  }

  // Finds the declaration whose type parameters the enclosing type argument list applies to
  private @Nullable TypeScriptTypeParameterListOwner resolveOwner() {
    // Walks the context chain, not only tree parents, to reach the enclosing type argument list;
    // outside such a list there is no owner.
    TypeScriptTypeArgumentList typeArgumentList = PsiTreeUtil.getContextOfType(this, TypeScriptTypeArgumentList.class);
    if (typeArgumentList == null) {
      return null;
    }

    // The list's parent decides how the owner is found: a type reference such as Foo<...> resolves
    // its name, while an expression is typed instead.
    PsiElement ownerElement = typeArgumentList.getParent();
    if (ownerElement instanceof TypeScriptSingleType typeScriptType) {
      JSReferenceExpression referenceExpression = typeScriptType.getReferenceExpression();
      if (referenceExpression == null) {
        return null;
      }

      // The qualified-name resolver can expand the resolved element into several declarations; the
      // first one that can own type parameters is used.
      PsiElement resolved = referenceExpression.resolve();
      Collection<PsiElement> elements = resolved == null
                                        ? ContainerUtil.<PsiElement>emptyList()
                                        : new TypeScriptQualifiedNameResolver(typeScriptType).expandElement(resolved);
      return (TypeScriptTypeParameterListOwner)elements.stream().filter(element -> element instanceof TypeScriptTypeParameterListOwner).findFirst().orElse(null);
    }

    if (!(ownerElement instanceof JSExpression jsExpression)) {
      return null;
    }

    // The expression's type is expanded, and a generic type is unwrapped to its base type, so a
    // Foo<string> value leads to Foo's declaration.
    JSType type = TypeScriptTypeRelations.expandAndOptimizeExpressionTypeRecursive(jsExpression);
    if (type instanceof JSGenericTypeImpl) {
      type = ((JSGenericTypeImpl)type).getType();
    }
    // Only resolvable types can lead back to a declaration; any other type gives no owner.
    if (!(type instanceof JSResolvableType)) {
      return null;
    }

    var resolved = ((JSResolvableType)type).resolveType();
    return resolved.getDeclarationOfType(TypeScriptTypeParameterListOwner.class);
  }

  @Override
  public @Nullable TypeScriptType getTypeValue() {
    // The value type comes from the stub when one is available, otherwise from the PSI tree.
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  public String getGenericName() {
    // Using the green stub keeps the name available without loading the AST; otherwise the
    // identifier's text is used, or null when it is missing.
    TypeScriptNamedGenericArgumentTypeStub stub = this.getGreenStub();
    if (stub != null) {
      return stub.getGenericName();
    }

    ASTNode identifier = this.getGenericNameIdentifier();
    return identifier == null ? null : identifier.getText();
  }

  @Override
  public @NotNull JSType calculateType() {
    // With no value type the result is any; otherwise the value's JS type is wrapped together with
    // the generic name, so the type records which parameter it is for.
    TypeScriptType type = this.getTypeValue();
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(this, true);
    if (type == null) {
      return JSAnyType.get(source);
    }

    return new JSNamedTypeSubstitutorType(source, type.getJSType(), this.getGenericName());
  }
}
