/*
 * Shared base that answers name, parameter, flag, type and scope questions for every kind of
 * function element. Most answers take the stub when getGreenStub gives one and otherwise read the
 * syntax tree, so both paths must agree. Facts about the body come from one walk by
 * JSFunctionNodesVisitor into a JSFunctionCachedDataBuilder. Subclasses adjust behavior through
 * the hooks getReturnTypeElement, createCachingVisitor, fillInfoFromDocComment and the two
 * declaration-processing helpers.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.JSElementTypesImpl;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.resolve.ResolveProcessor;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.types.structure.JSTypeStructure;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.types.TypeFromUsageDetector;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of functions: declarations, expressions, methods and signatures. Without a stub every answer
 * is read from the tree; what the body does is scanned once and kept until the function changes.
 */
public abstract class JSFunctionBaseImpl<T extends JSFunctionStubBase<?>> extends JSQualifiedNamedElementBaseImpl<T> implements JSFunction, JSCachingNamespaceOwner, JSComputedPropertyNameOwner {
  public JSFunctionBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSFunctionBaseImpl(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // getName, getNameIdentifier and setName all read the name token through this one call, so
    // changing it changes all three.
    return JSPsiImplUtils.findNameIdentifierOfFunction(getNode(), false);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public @Nullable String getName() {
    // A stub answers without walking the tree. Otherwise the name token's text is used, and
    // without a token, the name a computed name such as `["a"]` gives.
    T stub = getGreenStub();
    if (stub != null) return stub.getName();
    ASTNode name = findNameIdentifier();
    return name != null ? name.getText() : JSPsiImplUtils.getValidNameFromComputedName(getComputedPropertyName());
  }

  /**
   * The name of a method written as `[Symbol.iterator]() {}` or `["a"]() {}`; the name above is then what it computes to.
   */
  @Override
  public @Nullable ES6ComputedName getComputedPropertyName() {
    return getStubOrPsiChild(JSElementTypesImpl.COMPUTED_NAME);
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    ASTNode name = findNameIdentifier();
    // Nothing is done when there is no name token or when the name already equals newName.
    // Otherwise the token is replaced, in its parent, by a property name built in the old token's
    // context, and this same element is returned.
    if (name != null && !newName.equals(name.getText())) {
      name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    }
    return this;
  }

  @Override
  public @Nullable JSParameterList getParameterList() {
    return getStubOrPsiChild(JSElementTypesImpl.PARAMETER_LIST);
  }

  @Override
  public JSParameterItem @NotNull [] getParameters() {
    return getParameterVariables();
  }

  @Override
  public JSParameter @NotNull [] getParameterVariables() {
    // A missing list gives the shared empty array. Elements that are not JSParameter are left out,
    // so the result can be shorter than list.getParameters(). getParameters returns this same
    // array.
    JSParameterList list = getParameterList();
    if (list == null) return JSParameter.EMPTY_ARRAY;
    List<JSParameter> parameters = new ArrayList<>();
    for (JSParameterListElement element : list.getParameters()) {
      if (element instanceof JSParameter parameter) parameters.add(parameter);
    }
    return parameters.toArray(JSParameter.EMPTY_ARRAY);
  }

  @Override
  public @Nullable JSBlockStatement getBlock() {
    // Only direct children are checked and the first block wins; null when no child is a block.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSBlockStatement block) return block;
    }
    return null;
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }

  @Override
  public boolean isGetProperty() {
    T stub = getGreenStub();
    // The stub flag is used when present. Otherwise the answer is whether a `get` keyword is among
    // the function node's direct children, as in `get size() {}`.
    if (stub != null) return stub.isGetProperty();
    return getNode().findChildByType(JSTokenTypes.GET_KEYWORD) != null;
  }

  @Override
  public boolean isSetProperty() {
    T stub = getGreenStub();
    if (stub != null) return stub.isSetProperty();
    return getNode().findChildByType(JSTokenTypes.SET_KEYWORD) != null;
  }

  @Override
  public @NotNull FunctionKind getKind() {
    // Getter is checked before setter, so an element with both flags reports GETTER; with neither
    // flag it reports SIMPLE.
    if (isGetProperty()) return FunctionKind.GETTER;
    if (isSetProperty()) return FunctionKind.SETTER;
    return FunctionKind.SIMPLE;
  }

  /**
   * A method named `constructor` of a class, or an ActionScript method named as its class.
   */
  @Override
  public boolean isConstructor() {
    String name = getName();
    // The parent must be the class itself. In `class A { constructor() {} }` the name matches
    // `constructor`; in ActionScript's `class A { function A() {} }` it matches the class name A.
    // A nameless function is never a constructor.
    if (name == null || !(getParent() instanceof JSClass aClass)) return false;
    return "constructor".equals(name) || name.equals(aClass.getName());
  }

  @Override
  public boolean isAsync() {
    // The `async` keyword may sit on the function node itself or inside its attribute list; either
    // counts.
    if (getNode().findChildByType(JSTokenTypes.ASYNC_KEYWORD) != null) return true;
    JSAttributeList attributeList = getAttributeList();
    return attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.ASYNC_KEYWORD) != null;
  }

  @Override
  public boolean isGenerator() {
    // A `*` token among the direct children, as in `function* gen() {}`, marks a generator.
    return getNode().findChildByType(JSTokenTypes.MULT) != null;
  }

  @Override
  public boolean isArrowFunction() {
    return false;
  }

  @Override
  public boolean isOverride() {
    JSAttributeList attributeList = getAttributeList();
    return attributeList != null && attributeList.getNode().findChildByType(JSTokenTypes.OVERRIDE_KEYWORD) != null;
  }

  @Override
  public boolean isReferencesArguments() {
    // Read from the cached body scan, so the walk runs only on the first call after a change.
    return getCachedData().isReferencesArguments();
  }

  /**
   * The written return type; plain JavaScript functions have none.
   */
  public @Nullable JSTypeDeclaration getReturnTypeElement() {
    return null;
  }

  public boolean hasExplicitlyDeclaredReturnType() {
    // JSFunctionImpl.getReturnTypeInContext uses this to choose between getReturnType and a
    // detection made at the call site.
    return getReturnTypeElement() != null;
  }

  /**
   * The written return type, else the widened type of what the body returns (an arrow's expression, a promise for an
   * async function, a generator for a generator).
   */
  @Override
  public @Nullable JSType getReturnType() {
    JSTypeDeclaration declared = getReturnTypeElement();
    if (declared != null) return declared.calculateType();
    // Without a written type, the type is detected from the function and literal types are
    // widened, so returning `1` gives number, not the literal 1. Null when nothing is detected.
    JSType returned = TypeFromUsageDetector.detectTypeFromUsage(this);
    return returned != null ? JSTypeUtils.widenLiteralTypes(returned) : null;
  }

  @Override
  public @Nullable JSTypeStructure getReturnTypeStructure() {
    // The return type serves as its own structure; null whenever getReturnType is null.
    return getReturnType();
  }

  /**
   * One body for the two interfaces that declare it (a type owner and a property signature).
   */
  @Override
  public @Nullable JSType getJSType(@Nullable PsiElement context) {
    // With a context, the type is built while that element is set as the evaluation location;
    // without one it is built directly.
    return context == null ? getJSType() : JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(context, () -> getJSType());
  }

  @Override
  public @Nullable JSType getJSType() {
    // The function type is built by the TypeScript type parser from this function's parts, such as
    // its parameters and return type.
    return TypeScriptTypeParser.buildFunctionType(this);
  }

  @Override
  public boolean useTypesFromJSDoc() {
    return true;
  }

  /**
   * Adds what the doc comment says about the function to its data; JavaScript functions take their
   * types from the doc comment when they are evaluated instead.
   */
  protected void fillInfoFromDocComment(@NotNull JSFunctionCachedDataBuilder cachedFunctionData) {
  }

  /**
   * Subclasses may return their own visitor. getCachedData calls this once per scan and passes a
   * fresh nested-function list that it never reads.
   */
  protected @NotNull JSFunctionNodesVisitor createCachingVisitor(JSFunctionCachedDataBuilder cachedData, List<JSFunction> nestedFuns) {
    return new JSFunctionNodesVisitor(this, cachedData, nestedFuns);
  }

  protected @NotNull JSFunctionCachedData getCachedData() {
    // The result is registered with this element as its dependency. The body walk runs before the
    // doc comment hook, so the hook sees what the walk put into the builder before build copies
    // it.
    return CachedValuesManager.getCachedValue(this, () -> {
      JSFunctionCachedDataBuilder builder = new JSFunctionCachedDataBuilder();
      createCachingVisitor(builder, new ArrayList<>()).visitFunctionBody();
      fillInfoFromDocComment(builder);
      return CachedValueProvider.Result.create(builder.build(), this);
    });
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    JSAttributeList attributeList = getAttributeList();
    // Without an attribute list, the function counts as PUBLIC.
    return attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
  }

  @Override
  public @NotNull JSContext getJSContext() {
    // only non-static class members belong to the instance side; everything else to the static side of its namespace
    return hasModifier(JSAttributeList.ModifierType.STATIC) || JSUtils.getMemberContainingClass(this) == null
           ? JSContext.STATIC : JSContext.INSTANCE;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    T stub = getGreenStub();
    // A stub answers directly; otherwise the namespace is worked out from the tree.
    if (stub != null) return stub.getNamespace();
    return JSPsiImplUtils.calculateNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    T stub = getGreenStub();
    // Only a stub can say yes; without one the answer is always false.
    return stub != null && stub.isNamespaceExplicitlyDeclared();
  }

  @Override
  public @Nullable String getQualifiedName() {
    String name = getName();
    if (name == null) return null;
    JSQualifiedName namespace = getNamespace();
    // For namespace `a.b` and name `f` this gives `a.b.f`. Without a namespace it gives the plain
    // name, and without a name, null.
    return namespace != null ? namespace.getQualifiedName() + "." + name : name;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    T stub = getGreenStub();
    // Only the stub records this; from the tree the answer is always NONE.
    return stub != null ? stub.isClassOrInterface() : JSElementBase.ClassOrInterface.NONE;
  }

  /**
   * From inside, the parameters and the declarations of the body are visible; from outside, the
   * function itself is.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A child whose context is this function means the lookup started inside it. Then parameters
    // and body declarations are offered, using the options of a ResolveProcessor, or the default
    // ones for other processors. From anywhere else, only the function itself is offered.
    if (lastParent != null && lastParent.getContext() == this) {
      ResolveProcessor.ProcessingOptions options =
        processor instanceof ResolveProcessor resolveProcessor ? resolveProcessor.getProcessingOptions() : ResolveProcessor.DEFAULT_RESOLVE;
      return processInnerAndBodyDeclarations(processor, state, lastParent, place, options);
    }
    return processOuterDeclarations(processor, state, place);
  }

  protected boolean processInnerAndBodyDeclarations(@NotNull PsiScopeProcessor processor,
                                                    @NotNull ResolveState resolveState,
                                                    PsiElement lastParent,
                                                    @NotNull PsiElement place,
                                                    ResolveProcessor.ProcessingOptions funInternalDefsProcessingOptions) {
    if (funInternalDefsProcessingOptions.toProcessFunctionArguments()) {
      JSParameterList parameterList = getParameterList();
      // Parameters are skipped when the lookup came up through the parameter list itself. Each
      // parameter is asked with a null last parent, and the first false stops the loop and is
      // passed up.
      if (parameterList != null && lastParent != parameterList) {
        for (JSParameterListElement parameter : parameterList.getParameters()) {
          if (!parameter.processDeclarations(processor, resolveState, null, place)) return false;
        }
      }
    }
    if (funInternalDefsProcessingOptions.toProcessFunctionBodyDeclarations(lastParent, this)) {
      JSBlockStatement block = getBlock();
      // The block is skipped when the lookup came up through it. Its answer, true to go on or
      // false to stop, becomes the result here.
      if (block != null && block != lastParent) {
        return JSResolveUtil.processDeclarationsInScope(block, processor, resolveState, lastParent, place);
      }
    }
    return true;
  }

  protected boolean processOuterDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState resolveState,
                                             @NotNull PsiElement place) {
    // Offers the function itself to the processor; a false from it stops the lookup.
    return processor.execute(this, resolveState);
  }

  /**
   * The icon with the markers of the function's flags. The host shows plain icons, so the base icon
   * is returned as it is.
   */
  protected @NotNull Icon blendFlags(@NotNull Icon baseIcon, boolean withAccess, boolean isStatic) {
    return baseIcon;
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    // The use scope is looked up by the shared provider for this function.
    return JSUseScopeProvider.findUseScope(this);
  }
}
