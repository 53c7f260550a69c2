/*
 * Shared base for TypeScript class and interface elements: it locates the type parameter list,
 * collects direct index signature children, narrows function lookups to TypeScript functions and
 * makes type parameters visible to resolution from inside the class. Static helpers walk a class
 * hierarchy for member resolution, marking each visited class in a set seeded with the starting
 * class, carrying generic substitutions down the chain, and then feed in the members of extends
 * items that resolve to types other than classes.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterfaceClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSClassBase;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.stubs.JSQualifiedStub;
import com.intellij.lang.javascript.psi.util.JSTreeUtil;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of TypeScript classes and interfaces: their type parameters and index signatures.
 */
public abstract class TypeScriptClassBase<T extends JSQualifiedStub<?>> extends JSClassBase<T> implements TypeScriptInterfaceClass {
  /**
   * AST-backed constructor; the one below builds the element from its stub instead.
   */
  public TypeScriptClassBase(@NotNull ASTNode node) {
    super(node);
  }

  public TypeScriptClassBase(@NotNull T stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public @Nullable TypeScriptTypeParameterList getTypeParameterList() {
    return getStubOrPsiChild(TypeScriptElementTypes.TYPE_PARAMETER_LIST);
  }

  @Override
  public boolean hasBlockScope() {
    return JSTreeUtil.hasBlockScope(getNode());
  }

  protected TypeScriptIndexSignature @NotNull [] getIndexSignatures() {
    List<TypeScriptIndexSignature> signatures = new ArrayList<>();
    // Only direct children are scanned, in source order; signatures nested deeper are not
    // collected.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptIndexSignature signature) signatures.add(signature);
    }
    // With no signatures the list is empty and toArray returns the passed shared EMPTY_ARRAY
    // itself.
    return signatures.toArray(TypeScriptIndexSignature.EMPTY_ARRAY);
  }

  @Override
  public TypeScriptFunction @NotNull [] findFunctionsByNameAndKind(String name, JSFunction.FunctionKind kind) {
    List<TypeScriptFunction> result = new ArrayList<>();
    // The results of super are filtered to TypeScriptFunction instances, dropping any other
    // JSFunction kinds.
    for (JSFunction function : super.findFunctionsByNameAndKind(name, kind)) {
      if (function instanceof TypeScriptFunction typeScriptFunction) result.add(typeScriptFunction);
    }
    return result.toArray(TypeScriptFunction.EMPTY);
  }

  @Override
  public boolean useTypesFromJSDoc() {
    return false;
  }

  /**
   * From inside, the type parameters are visible.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor,
                                     @NotNull ResolveState state,
                                     PsiElement lastParent,
                                     @NotNull PsiElement place) {
    // A walk that did not come from inside this class just offers the class itself as a
    // declaration.
    if (lastParent == null) return processor.execute(this, state);
    // Coming from the class itself defers to the base class processing.
    if (lastParent == this) return super.processDeclarations(processor, state, lastParent, place);
    TypeScriptTypeParameterList typeParameters = getTypeParameterList();
    // From any other child the type parameters are offered: for class A<T> { x: T }, resolving T
    // from the body reaches the list and finds T. Coming up from the list itself returns true so
    // the list does not offer its parameters again, and a class without a list has nothing to add.
    return typeParameters == null || typeParameters == lastParent || typeParameters.processDeclarations(processor, state, lastParent, place);
  }

  /**
   * Hands the members of the classes and interfaces the class extends or implements to the processor, each super
   * once and nearest first, then the members that extends items which are no classes contribute.
   */
  public static boolean processSupers(@NotNull TypeScriptInterfaceClass clazz,
                                      @NotNull PsiScopeProcessor processor,
                                      @NotNull ResolveState state,
                                      @NotNull TypeScriptInterfaceClass originalClass,
                                      @Nullable PsiElement place) {
    Set<JSClass> visited = new HashSet<>();
    // Seeding with the original class keeps a hierarchy that loops back to it from processing it
    // again.
    visited.add(originalClass);
    return processSupers(clazz, processor, state, place, visited);
  }

  private static boolean processSupers(@NotNull JSClass clazz,
                                       @NotNull PsiScopeProcessor processor,
                                       @NotNull ResolveState state,
                                       @Nullable PsiElement place,
                                       @NotNull Set<JSClass> visited) {
    // each super gets the substitution of its type parameters as seen from the class, e.g. T = string for extends Ab<string>
    JSTypeSubstitutor outer = state.get(JSResolveResult.GENERICS);
    return JSClassUtils.processClassesInHierarchy(clazz, true, (superClass, substitutor, fromImplements, fromStatic, depth) -> {
      // A class reached twice, as through two interfaces sharing a base, is processed once;
      // returning true keeps the walk going.
      if (!visited.add(superClass)) return true;
      // Without an outer substitution the super's own substitutor is used as is; otherwise the two
      // are combined.
      ResolveState superState = state.put(JSResolveResult.GENERICS, outer == null ? substitutor : JSClassUtils.combineSuperClassSubstitutor(outer, substitutor));
      // With a null place the hierarchy is still walked and marked visited but no declarations are
      // offered; a false from a super stops the walk. Non-class extends items are handled only
      // after the walk ends with true, and only for interface classes.
      return place == null || superClass.processDeclarations(processor, superState, superClass, place);
    }) && (!(clazz instanceof TypeScriptInterfaceClass interfaceClass) || processNonClassExtendsItem(interfaceClass, processor, state));
  }

  /**
   * Hands to the processor the source elements of the members of the types that extends items name when they
   * resolve to no class, such as an object type alias.
   */
  public static boolean processNonClassExtendsItem(@NotNull TypeScriptInterfaceClass clazz,
                                                   @NotNull PsiScopeProcessor processor,
                                                   @NotNull ResolveState state) {
    JSReferenceList extendsList = clazz.getExtendsList();
    // No extends list means nothing to contribute, and the walk goes on.
    if (extendsList == null) return true;
    for (JSReferenceListMember member : extendsList.getMembers()) {
      String text = member.getReferenceText();
      // Members without reference text are skipped.
      if (text == null) continue;
      JSImportHandler handler = JSDialectSpecificHandlersFactory.forElement(member).getImportHandler();
      for (PsiElement element : handler.resolveObjectOrTypeName(text, member)) {
        // Classes are skipped here; only targets that are not classes contribute through this
        // path.
        if (element instanceof JSClass) continue;
        JSType type = JSTypeUtils.getValuableType(JSTypeUtils.getTypeOfElement(element), member);
        // Elements without a usable type are skipped.
        if (type == null) continue;
        for (JSRecordType.TypeMember typeMember : type.asRecordType().getTypeMembers()) {
          for (PsiElement source : typeMember.getMemberSource().getAllSourceElements()) {
            // The first false from the processor ends the whole scan and is returned.
            if (!processor.execute(source, state)) return false;
          }
        }
      }
    }
    return true;
  }
}
