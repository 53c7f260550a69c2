/*
 * Abstract base for TypeScript function-like PSI elements, generic over the stub type and the PSI
 * type. When resolving names inside the function it walks the usual inner and body declarations
 * and then the type parameter list. The parameter list, type parameters and return type are read
 * from stubs when available. JSDoc is turned off as a source of types and cached data. Cached data
 * is collected by a TypeScript-specific visitor, except for ambient declarations, which get empty
 * cached data.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.impl.JSFunctionBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedData;
import com.intellij.lang.javascript.psi.impl.JSFunctionCachedDataBuilder;
import com.intellij.lang.javascript.psi.impl.JSFunctionNodesVisitor;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ApiStatus.Internal
public abstract class TypeScriptFunctionBaseImpl<StubT extends JSFunctionStubBase<PsiT>, PsiT extends JSFunction>

  extends JSFunctionBaseImpl<StubT> implements TypeScriptTypeParameterListOwner {

  /**
   * The constructors are package-private, so only classes in this package can subclass this base.
   */
  TypeScriptFunctionBaseImpl(ASTNode node) {
    super(node);
  }

  TypeScriptFunctionBaseImpl(StubT stub, final IElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  protected boolean processInnerAndBodyDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState resolveState,
                                                    PsiElement lastParent, @NotNull PsiElement place,
                                                    ResolveProcessor.ProcessingOptions funInternalDefsProcessingOptions) {
    // Inner and body declarations are processed first, and a false result from the processor stops
    // resolution at once and is passed up.
    if (!super.processInnerAndBodyDeclarations(processor, resolveState, lastParent, place, funInternalDefsProcessingOptions)) return false;

    TypeScriptTypeParameterList typeParameterList = getTypeParameterList();

    // Type parameters are offered to the processor after the body, so a name such as `T` from
    // `<T>` resolves inside the function; a false result from them also stops the walk.
    if (typeParameterList != null && !typeParameterList.processDeclarations(processor, resolveState, lastParent, place)) return false;

    return true;
  }
  
  @Override
  protected @NotNull JSFunctionCachedData getCachedData() {
    // Ambient declarations skip building cached data and share the EMPTY instance.
    return TypeScriptPsiUtil.isAmbientDeclaration(this) ? JSFunctionCachedData.EMPTY : super.getCachedData();
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    return getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_LIST);
  }

  @Override
  public TypeScriptType getReturnTypeElement() {
    return TypeScriptPsiUtil.getStubOrPsiTypeElement(this);
  }

  @Override
  protected void fillInfoFromDocComment(@NotNull JSFunctionCachedDataBuilder cachedFunctionData) {}

  protected boolean isOptionalImpl() {
    // A function counts as optional when a '?' token is one of its direct children.
    return findChildByType(JSTokenTypes.QUEST) != null;
  }

  @Override
  public JSParameterList getParameterList() {
    // Uses the TypeScript parameter-list element type, read from the stub when one is present.
    return getStubOrPsiChild(TypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST);
  }

  public @Nullable JSType getExplicitThisType() {
    // Delegates to the utility for the type of a declared `this` parameter, which may be null.
    return TypeScriptPsiUtil.getThisParameterType(this);
  }

  @Override
  public JSElementBase.@NotNull ClassOrInterface isClassOrInterface() {
    // Functions are never classified as classes or interfaces.
    return JSElementBase.ClassOrInterface.NONE;
  }

  @Override
  protected @NotNull JSFunctionNodesVisitor createCachingVisitor(JSFunctionCachedDataBuilder cachedData,
                                                                 List<JSFunction> nestedFuns) {
    // The TypeScript visitor changes how returns without a value are typed when cached data is
    // collected.
    return new TypeScriptFunctionCachingVisitor(this, cachedData, nestedFuns);
  }

  @Override
  public boolean useTypesFromJSDoc() {
    return false;
  }

  @Override
  public boolean isOverride() {
    // This base never reports an override.
    return false;
  }

  @Override
  public boolean hasExplicitlyDeclaredReturnType() {
    // True exactly when a return type element is found, whether it comes from the stub or from the
    // PSI.
    return getReturnTypeElement() != null;
  }
}
