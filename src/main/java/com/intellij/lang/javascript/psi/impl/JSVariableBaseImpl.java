/*
 * Supplies the shared behaviour of declared JavaScript names, reading from the green stub when one
 * is attached and otherwise from the tree. Name, const-ness and namespace come from the stub
 * first. The statement, modifiers, initializer and type are found by walking the tree. The
 * declaration scope drives isLocal, the attribute list drives access type and static or instance
 * context, and the qualified name joins namespace and name.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.evaluation.JSTypeEvaluationLocationProvider;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCatchBlock;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSStaticBlock;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the declared names of var statements, parameters, fields and the like. Without a stub
 * every answer is read from the tree.
 */
public abstract class JSVariableBaseImpl<T extends JSVariableStub<?>> extends JSQualifiedNamedElementBaseImpl<T> implements JSVariable {
  /**
   * The tokens that may name a variable: identifiers, keywords used as names and private names.
   */
  public static final TokenSet IDENTIFIER_TOKENS_SET =
    TokenSet.orSet(JSKeywordSets.IDENTIFIER_NAMES, TokenSet.create(JSTokenTypes.PRIVATE_IDENTIFIER));

  public JSVariableBaseImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSVariableBaseImpl(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JavaScript visitors get visitJSVariable; others get the generic visitElement.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSVariable(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * Takes the first child token in IDENTIFIER_TOKENS_SET, so a private name such as `#x` is found
   * as well as a plain identifier.
   */
  public static @Nullable ASTNode findVariableNameIdentifier(@NotNull ASTNode node) {
    return node.findChildByType(IDENTIFIER_TOKENS_SET);
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    return findVariableNameIdentifier(getNode());
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public @Nullable String getName() {
    return doGetName();
  }

  protected @Nullable String doGetName() {
    // A green stub is read without touching the tree. Otherwise the identifier text is used, and a
    // declaration missing its name yields null.
    T stub = getGreenStub();
    if (stub != null) return stub.getName();
    ASTNode name = findNameIdentifier();
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    ASTNode name = findNameIdentifier();
    // Renaming to the same text is skipped. A variable with no name identifier is left unchanged
    // but still returns itself.
    if (name != null && !newName.equals(name.getText())) {
      name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    }
    return this;
  }

  @Override
  public @Nullable JSVarStatement getStatement() {
    // Destructuring patterns are stepped over, so `a` in `const {a} = o` still reports the const
    // statement.
    PsiElement parent = JSDestructuringUtil.getParentSkippingDestructuring(this);
    return parent instanceof JSVarStatement statement ? statement : null;
  }

  @Override
  public boolean isConst() {
    T stub = getGreenStub();
    // Without a stub, the keyword of the enclosing statement decides, so a name outside a var
    // statement is never const here.
    if (stub != null) return stub.isConst();
    JSVarStatement statement = getStatement();
    return statement != null && statement.getVarKeyword() == JSVarStatement.VarKeyword.CONST;
  }

  @Override
  public boolean hasBlockScope() {
    return JSTreeUtil.hasBlockScope(getNode());
  }

  /**
   * The element whose scope the name belongs to: the nearest block, loop, catch or function for a
   * block-scoped name, else the nearest function, module or file.
   */
  @Override
  public @Nullable PsiElement getDeclarationScope() {
    // For `let x` inside `if (c) { ... }` within a function, the block is returned. For `var x` in
    // the same place, the walk passes the block and stops at the function.
    boolean blockScope = hasBlockScope();
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSFunction || parent instanceof PsiFile || parent instanceof JSEmbeddedContent ||
          parent instanceof TypeScriptModule || parent instanceof JSStaticBlock) {
        return parent;
      }
      if (blockScope && (parent instanceof JSBlockStatement || parent instanceof JSLoopStatement || parent instanceof JSCatchBlock)) {
        return parent;
      }
    }
    return null;
  }

  /**
   * Whether the variable is declared inside a function or a block rather than at the top of a file
   * or module.
   */
  @Override
  public boolean isLocal() {
    PsiElement scope = getDeclarationScope();
    // A file, module or embedded content scope means not local, and a null scope also counts as
    // not local.
    return scope != null && !(scope instanceof PsiFile) && !(scope instanceof TypeScriptModule) && !(scope instanceof JSEmbeddedContent);
  }

  @Override
  public boolean hasInitializer() {
    return getInitializer() != null;
  }

  /**
   * The expression after `=`.
   */
  @Override
  public @Nullable JSExpression getInitializer() {
    ASTNode eq = getNode().findChildByType(JSTokenTypes.EQ);
    // Only expressions after `=` count, so a type annotation or the name itself is never taken as
    // the initializer; without `=` the result is null.
    for (ASTNode node = eq != null ? eq.getTreeNext() : null; node != null; node = node.getTreeNext()) {
      if (node.getPsi() instanceof JSExpression expression) return expression;
    }
    return null;
  }

  @Override
  public @Nullable JSExpression getInitializerOrStub() {
    // Reads the tree even when a stub is attached, unlike getName.
    return getInitializer();
  }

  @Override
  public @Nullable String getLiteralOrReferenceInitializerText() {
    JSExpression initializer = getInitializer();
    // Only literal and reference initializers return text: `x = 1` gives 1 and `x = a.b` gives
    // a.b, while `x = f()` gives null.
    return initializer instanceof JSLiteralExpression || initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }

  /**
   * The declared type, written after a colon.
   */
  @Override
  public @Nullable PsiElement getTypeElement() {
    // Takes the first type declaration child; an unannotated variable yields null.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSTypeDeclaration) return child;
    }
    return null;
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    // the modifiers of a declared variable or field are written on its statement
    JSVarStatement statement = getStatement();
    // Without an enclosing statement, the attribute list is looked up through the utilities
    // instead.
    return statement != null ? statement.getAttributeList() : JSUtils.getAttributeList(this);
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    return calcAccessType();
  }

  protected @NotNull JSAttributeList.AccessType calcAccessType() {
    JSAttributeList attributeList = getAttributeList();
    // No attribute list means public, so a variable without modifiers counts as public.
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
    // Without a stub, the namespace is computed from the tree on each call.
    T stub = getGreenStub();
    if (stub != null) return stub.getNamespace();
    return JSPsiImplUtils.calculateNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    T stub = getGreenStub();
    // Without a stub this always answers false, whatever the tree declares.
    return stub != null && stub.isNamespaceExplicitlyDeclared();
  }

  @Override
  public @Nullable String getQualifiedName() {
    String name = getName();
    // For name v with namespace a.b the result is a.b.v. With no namespace it is just v, and a
    // nameless variable has no qualified name.
    if (name == null) return null;
    JSQualifiedName namespace = getNamespace();
    return namespace != null ? namespace.getQualifiedName() + "." + name : name;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    T stub = getGreenStub();
    // Without a stub every variable reports NONE.
    return stub != null ? stub.isClassOrInterface() : JSElementBase.ClassOrInterface.NONE;
  }

  /**
   * The declared type; the type evaluation infers one from the initializer when there is none.
   */
  /**
   * One body for the two interfaces that declare it (a type owner and a property signature).
   */
  @Override
  public @Nullable JSType getJSType(@Nullable PsiElement context) {
    // A non-null context sets the type evaluation location for the duration of the plain getJSType
    // call.
    return context == null ? getJSType() : JSTypeEvaluationLocationProvider.withTypeEvaluationLocation(context, () -> getJSType());
  }

  @Override
  public @Nullable JSType getJSType() {
    return calculateDeclarationTypeStubSafe();
  }

  /**
   * The type written in the declaration, read without evaluating the initializer.
   */
  public @Nullable JSType calculateDeclarationTypeStubSafe() {
    PsiElement typeElement = getTypeElement();
    // Anything other than a type declaration, including a missing annotation, yields null.
    return typeElement instanceof JSTypeDeclaration declaration ? declaration.calculateType() : null;
  }

  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Coming from outside (null lastParent), the variable offers itself to the processor and
    // returns the processor's answer. From inside, such as from its own initializer, it offers
    // nothing and lets the walk continue.
    return lastParent != null || processor.execute(this, state);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    // handleChildDeletion is tried first, and only when it returns false does the element delete
    // itself as a plain node.
    if (!JSVarStatementBase.handleChildDeletion(this)) super.delete();
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    // The use scope comes from the shared use scope provider rather than the default base scope.
    return JSUseScopeProvider.findUseScope(this);
  }
}
