/*
 * Implements the behavior shared by class and interface declarations: finding the name token,
 * turning the extends and implements lists into resolved classes, gathering methods and fields
 * from direct children, and resolving names inside the class. Name and namespace are read from the
 * green stub when one exists and from the tree otherwise. getMembers feeds
 * findPrivateMembersByName and processDeclarations. clearCaches runs the inherited clearing before
 * the clearCachesSync hook.
 */
package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSCachingNamespaceOwner;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSImplicitElementProviderImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.impl.JSQualifiedNamedElementBaseImpl;
import com.intellij.lang.javascript.psi.impl.JSUseScopeProvider;
import com.intellij.lang.javascript.psi.impl.StubBuildCachedValue;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of classes and interfaces of every dialect: their name, lists of supers and members.
 */
public abstract class JSClassBase<T extends JSQualifiedStub<?>> extends JSQualifiedNamedElementBaseImpl<T> implements JSClass, JSCachingNamespaceOwner {
  /**
   * Keys under which a class's namespace object is cached, one for normal use and one for use
   * while stubs are being built.
   */
  protected static final Key<ParameterizedCachedValue<JSNamespace, JSClassBase<?>>> NAMESPACE_PROVIDER_KEY =
    Key.create("js.class.namespace");
  protected static final Key<StubBuildCachedValue<JSNamespace>> STUB_BUILDING_NAMESPACE_PROVIDER_KEY =
    Key.create("js.class.namespace.stub.building");
  /**
   * Builds the namespace from the class and lists the class as the result's dependency, so the
   * cached value is recomputed when the class changes.
   */
  protected static final ParameterizedCachedValueProvider<JSNamespace, JSClassBase<?>> NAMESPACE_PROVIDER =
    aClass -> CachedValueProvider.Result.create(JSNamedTypeFactory.buildJSNamespace(aClass), aClass);

  public JSClassBase(@NotNull ASTNode node) {
    super(node);
  }

  public JSClassBase(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }

  /**
   * Double dispatch: JavaScript visitors get visitJSClass, and any other visitor gets the generic
   * visitElement.
   */
  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSClass(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  /**
   * The name after the `class` or `interface` keyword.
   */
  public static @Nullable ASTNode findOwnNameIdentifier(@NotNull ASTNode node) {
    // Scanning starts after `class`, else after `interface`, else at the first child.
    ASTNode keyword = node.findChildByType(JSTokenTypes.CLASS_KEYWORD);
    if (keyword == null) keyword = node.findChildByType(JSTokenTypes.INTERFACE_KEYWORD);
    // The first IDENTIFIER met is the name. Reaching the body brace or an extends/implements list
    // first means no name, so `class extends Base {}` yields null.
    for (ASTNode child = keyword != null ? keyword.getTreeNext() : node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      IElementType type = child.getElementType();
      if (type == JSTokenTypes.IDENTIFIER) return child;
      if (type == JSTokenTypes.LBRACE || JSElementTypes.EXTENDS_IMPLEMENTS_LISTS.contains(type)) return null;
    }
    return null;
  }

  @Override
  public @Nullable ASTNode findNameIdentifier() {
    // Delegates to the static finder so that callers holding only an ASTNode get the same answer.
    return findOwnNameIdentifier(getNode());
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // Converts the found token to its PSI element; null when the class has no name token.
    ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  /**
   * The name written in the declaration itself.
   */
  public @Nullable PsiElement getOwnNameIdentifier() {
    // In this class this returns the same element as getNameIdentifier.
    return getNameIdentifier();
  }

  @Override
  public @Nullable String getName() {
    // Prefers the name stored in the green stub, so the tree need not be loaded; otherwise reads
    // the text of the name token, or null when there is none.
    T stub = getGreenStub();
    if (stub != null) return stub.getName();
    ASTNode name = findNameIdentifier();
    return name != null ? name.getText() : null;
  }

  @Override
  public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
    ASTNode name = findNameIdentifier();
    // Skips the tree edit when the new name equals the current one; with no name token the rename
    // silently does nothing.
    if (name != null && !newName.equals(name.getText())) {
      name.getTreeParent().replaceChild(name, JSChangeUtil.createPropertyNameWithContext(newName, name));
    }
    return this;
  }

  @Override
  public boolean isInterface() {
    // A declaration is an interface exactly when an INTERFACE_KEYWORD token is one of its direct
    // children.
    return getNode().findChildByType(JSTokenTypes.INTERFACE_KEYWORD) != null;
  }

  @Override
  public @Nullable JSReferenceList getExtendsList() {
    // Takes the first child whose type is in EXTENDS_LISTS and reads it from the tree.
    ASTNode list = getNode().findChildByType(JSElementTypes.EXTENDS_LISTS);
    return list != null ? (JSReferenceList)list.getPsi() : null;
  }

  @Override
  public @Nullable JSReferenceList getImplementsList() {
    // Unlike the extends list, the implements list is fetched through getStubOrPsiChild, so it can
    // come from stubs.
    return getStubOrPsiChild(JSElementTypes.IMPLEMENTS_LIST);
  }

  /**
   * Flattens a reference list into the classes its members resolve to, dropping duplicates while
   * keeping first-seen order; for example, `extends A, B, A` yields [A, B] when each name resolves
   * to one class. A missing list gives an empty array.
   */
  private static JSClass @NotNull [] classesOf(@Nullable JSReferenceList list) {
    if (list == null) return JSClass.EMPTY_ARRAY;
    Set<JSClass> classes = new LinkedHashSet<>();
    for (JSReferenceListMember member : list.getMembers()) {
      classes.addAll(member.getClasses());
    }
    return classes.toArray(JSClass.EMPTY_ARRAY);
  }

  @Override
  public JSClass @NotNull [] getSuperClasses() {
    // Superclasses are the resolved classes of the extends list, so an interface's extended
    // interfaces also land here.
    return classesOf(getExtendsList());
  }

  @Override
  public JSClass @NotNull [] getImplementedInterfaces() {
    return classesOf(getImplementsList());
  }

  @Override
  public JSClass @NotNull [] getSupers() {
    // Superclasses come first, then interfaces not already listed, so a class named in both lists
    // appears once, at its superclass position.
    Set<JSClass> supers = new LinkedHashSet<>(List.of(getSuperClasses()));
    supers.addAll(List.of(getImplementedInterfaces()));
    return supers.toArray(JSClass.EMPTY_ARRAY);
  }

  @Override
  public JSFunction @NotNull [] getFunctions() {
    // Only direct children that are functions count; functions nested deeper are not collected.
    List<JSFunction> functions = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSFunction function) functions.add(function);
    }
    return functions.toArray(JSFunction.EMPTY_ARRAY);
  }

  @Override
  public JSField @NotNull [] getFields() {
    List<JSField> fields = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // A field may be a direct child or sit inside a var statement; `var a, b;` contributes each
      // of its variables that is a field, in order.
      if (child instanceof JSField field) fields.add(field);
      else if (child instanceof JSVarStatement statement) {
        for (JSVariable variable : statement.getVariables()) {
          if (variable instanceof JSField field) fields.add(field);
        }
      }
    }
    return fields.toArray(JSField.EMPTY_ARRAY);
  }

  /**
   * The name a method is looked up by.
   */
  protected String getMethodName(@NotNull JSFunction function) {
    // Hook for subclasses to change the key used in lookups by name; here it is the plain function
    // name.
    return function.getName();
  }

  @Override
  public @Nullable JSFunction findFunctionByName(@Nullable String name) {
    // Returns the first function in child order whose lookup name equals the argument.
    // Objects.equals makes a null name match a function whose lookup name is also null.
    for (JSFunction function : getFunctions()) {
      if (Objects.equals(name, getMethodName(function))) return function;
    }
    return null;
  }

  @Override
  public @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, JSFunction.FunctionKind kind) {
    // First match of findFunctionsByNameAndKind, or null when there is none; for example, a getter
    // and a setter sharing one name are told apart by kind.
    JSFunction[] functions = findFunctionsByNameAndKind(name, kind);
    return functions.length > 0 ? functions[0] : null;
  }

  /**
   * Collects every function whose lookup name and kind both match, in child order; the kind is
   * compared by identity.
   */
  public JSFunction @NotNull [] findFunctionsByNameAndKind(String name, JSFunction.FunctionKind kind) {
    List<JSFunction> result = new ArrayList<>();
    for (JSFunction function : getFunctions()) {
      if (Objects.equals(name, getMethodName(function)) && function.getKind() == kind) result.add(function);
    }
    return result.toArray(JSFunction.EMPTY_ARRAY);
  }

  @Override
  public @Nullable JSFunction getConstructor() {
    // The first function flagged as a constructor, in child order; later ones are ignored, and
    // null means none is declared.
    for (JSFunction function : getFunctions()) {
      if (function.isConstructor()) return function;
    }
    return null;
  }

  /**
   * The methods and fields, with the constructor parameters that declare fields.
   */
  @Override
  public Iterable<? extends JSElement> getMembers() {
    // The order is methods, then fields, then the constructor parameters that TypeScriptPsiUtil
    // counts as class members. With no constructor, the empty parameter array adds nothing.
    List<JSElement> members = new ArrayList<>(List.of(getFunctions()));
    members.addAll(List.of(getFields()));
    JSFunction constructor = getConstructor();
    for (JSParameter parameter : constructor != null ? constructor.getParameterVariables() : JSParameter.EMPTY_ARRAY) {
      if (TypeScriptPsiUtil.isClassMember(parameter)) members.add(parameter);
    }
    return members;
  }

  @Override
  public @NotNull Collection<? extends JSElement> findPrivateMembersByName(@NotNull String name) {
    List<JSElement> result = new ArrayList<>();
    for (JSElement member : getMembers()) {
      // A member counts only if it is a qualified named element reporting a private name, and its
      // name equals the argument exactly.
      if (member instanceof com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement named &&
          named.isPrivateName() && name.equals(named.getName())) {
        result.add(member);
      }
    }
    return result;
  }

  @Override
  public @NotNull JSType getStaticJSType() {
    // Both types come from the same builder; only the boolean flag differs, true here and false in
    // getJSType.
    return TypeScriptTypeParser.buildTypeFromClass(this, true);
  }

  @Override
  public @NotNull JSType getJSType() {
    return TypeScriptTypeParser.buildTypeFromClass(this, false);
  }

  @Override
  public @Nullable JSElementIndexingData getIndexingData() {
    return JSImplicitElementProviderImpl.getIndexingData(this);
  }

  @Override
  public @Nullable JSAttributeList getAttributeList() {
    return JSUtils.getAttributeList(this);
  }

  @Override
  public @NotNull JSAttributeList.AccessType getAccessType() {
    JSAttributeList attributeList = getAttributeList();
    // Without an attribute list the class is PUBLIC, whereas JSAttributeListImpl with no access
    // keyword gives PACKAGE_LOCAL in ActionScript.
    return attributeList != null ? attributeList.getAccessType() : JSAttributeList.AccessType.PUBLIC;
  }

  /**
   * A class name stands for the class itself, the static side.
   */
  @Override
  public @NotNull JSContext getJSContext() {
    return JSContext.STATIC;
  }

  @Override
  public @Nullable JSQualifiedName getNamespace() {
    // Stub data wins; otherwise the namespace is computed from the tree on each call.
    T stub = getGreenStub();
    if (stub != null) return stub.getNamespace();
    return JSPsiImplUtils.calculateNamespace(this);
  }

  @Override
  public boolean isNamespaceExplicitlyDeclared() {
    // Only the green stub can report an explicitly declared namespace; without one this returns
    // false.
    T stub = getGreenStub();
    return stub != null && stub.isNamespaceExplicitlyDeclared();
  }

  @Override
  public @Nullable String getQualifiedName() {
    // A nameless class has no qualified name, even when it has a namespace.
    String name = getName();
    if (name == null) return null;
    JSQualifiedName namespace = getNamespace();
    // Joins the namespace and the name with a dot: namespace `a.b` and name `C` give `a.b.C`, and
    // no namespace gives just `C`.
    return namespace != null ? namespace.getQualifiedName() + "." + name : name;
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    return isInterface() ? JSElementBase.ClassOrInterface.INTERFACE : JSElementBase.ClassOrInterface.CLASS;
  }

  @Override
  public boolean useTypesFromJSDoc() {
    return true;
  }

  /**
   * Drops what the class keeps about its members; subclasses add their own caches.
   */
  protected void clearCachesSync() {
  }

  @Override
  public void clearCaches() {
    // The inherited caches are cleared first, then the clearCachesSync hook runs, which does
    // nothing in this class.
    super.clearCaches();
    clearCachesSync();
  }

  /**
   * From outside the class its name is declared; members are reached through the class (lastParent is the class
   * itself), not as names of the scope.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // Coming up from inside the class, each member in getMembers order is offered to the
    // processor, and the walk stops with false as soon as the processor does.
    if (lastParent == this) {
      for (JSElement member : getMembers()) {
        if (!processor.execute(member, state)) return false;
      }
      return true;
    }
    // Coming from any other element, nothing is offered and the walk goes on. With a null
    // lastParent, only the class itself is offered, and the processor's verdict is returned.
    return lastParent != null || processor.execute(this, state);
  }

  @Override
  public @NotNull SearchScope getUseScope() {
    // The search scope for usages is left to JSUseScopeProvider.
    return JSUseScopeProvider.findUseScope(this);
  }
}
