package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.ES6QualifiedNameResolver;
import com.intellij.lang.javascript.psi.resolve.JSQualifiedNameResolver;
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Resolves qualified names in TypeScript, where a name can denote a value, a type and a namespace at once: the
 * strict kind tells which of them are wanted. Global names are looked up among the declarations the tsconfig of
 * the context makes visible.
 */
public class TypeScriptQualifiedNameResolver extends ES6QualifiedNameResolver {
  /**
   * Which declarations of a name are wanted.
   */
  public enum StrictKind {
    /**
     * Values: variables, functions, classes, enums, namespaces with values.
     */
    OBJECTS,
    /**
     * Values that may have members, as in {@code import("m").x}.
     */
    OBJECTS_WITH_FIELDS,
    /**
     * Types only.
     */
    TYPES,
    /**
     * Namespaces and enums that hold types, as the qualifier of a type name.
     */
    TYPES_CONTAINER,
    /**
     * Types and the namespaces that hold them.
     */
    CONTAINERS_AND_TYPES
  }

  /**
   * Null means no strict kind. Values are looked up then, and a qualifier is looked up as a value
   * with members.
   */
  private final @Nullable StrictKind myStrictKind;
  private final boolean myIncludeAugmentations;
  private final boolean myCheckLocalClasses;

  /**
   * No strict kind, and object scopes are not accepted.
   */
  public TypeScriptQualifiedNameResolver(@NotNull PsiElement context) {
    this(context, false);
  }

  /**
   * Without a strict kind, augmentations and local classes are always included.
   */
  public TypeScriptQualifiedNameResolver(@NotNull PsiElement context, boolean acceptObjectScopes) {
    super(context, acceptObjectScopes, true);
    myStrictKind = null;
    myIncludeAugmentations = true;
    myCheckLocalClasses = true;
  }

  public TypeScriptQualifiedNameResolver(@NotNull PsiElement context,
                                         @NotNull StrictKind strictKind,
                                         boolean includeAugmentations,
                                         boolean checkLocalClasses) {
    // Object scopes are accepted only for the two value kinds; the type kinds never accept them.
    super(context, strictKind == StrictKind.OBJECTS || strictKind == StrictKind.OBJECTS_WITH_FIELDS, true);
    myStrictKind = strictKind;
    myIncludeAugmentations = includeAugmentations;
    myCheckLocalClasses = checkLocalClasses;
  }

  /**
   * Nested resolvers keep the settings of this one, so a qualifier and its members are looked up
   * under the same rules.
   */
  @Override
  protected @NotNull JSQualifiedNameResolver createNestedResolver(@NotNull PsiElement context) {
    return myStrictKind == null
           ? new TypeScriptQualifiedNameResolver(context, myAcceptableObjectScope)
           : new TypeScriptQualifiedNameResolver(context, myStrictKind, myIncludeAugmentations, myCheckLocalClasses);
  }

  @Override
  protected boolean isStrictTypeContext() {
    // Any of the three type kinds makes a strict type context; null and the two value kinds don't.
    return myStrictKind == StrictKind.TYPES || myStrictKind == StrictKind.TYPES_CONTAINER || myStrictKind == StrictKind.CONTAINERS_AND_TYPES;
  }

  @Override
  protected @NotNull Collection<PsiElement> getTopLevelElementsWalkUp(@NotNull String name, boolean isContainer) {
    StrictKind kind = getKindForLookup(isContainer);
    TypeScriptStrictKindAwareProcessor filter = new TypeScriptStrictKindAwareProcessor(name, kind);
    // Declarations found in a scope that shadows the globals end the lookup, and the index is not
    // asked.
    if (walkUp(filter)) return new ArrayList<>(filter.getResults());
    // Only the declarations the tsconfig of the context makes visible are taken.
    Collection<JSQualifiedNamedElement> global = TypeScriptClassResolver.getInstance().findElementsByQNameFilteredByConfig(name, myContext);
    for (JSQualifiedNamedElement element : global) {
      // The contains check keeps an element that both the walk and the index found from being
      // processed twice.
      if (!filter.getResults().contains(element)) filter.execute(element, ResolveState.initial());
    }
    return new ArrayList<>(filter.getResults());
  }

  private @NotNull StrictKind getKindForLookup(boolean isContainer) {
    // For example, `a` in `a.b` is looked up as a value that may have members.
    if (myStrictKind == null) return isContainer ? StrictKind.OBJECTS_WITH_FIELDS : StrictKind.OBJECTS;
    // the qualifier of a type name is a container of types
    if (isContainer && myStrictKind == StrictKind.TYPES) return StrictKind.TYPES_CONTAINER;
    return myStrictKind;
  }

  /**
   * Gives the processor the declarations of the nearest scope around the context that has any; whether they shadow the
   * global ones. Those at the top level of a script don't: they are global and merge with those of the other files.
   */
  private boolean walkUp(@NotNull TypeScriptStrictKindAwareProcessor processor) {
    PsiElement lastParent = null;
    // lastParent tells each scope which child the walk came from, so it can limit its declarations
    // to those visible there.
    for (PsiElement scope = myContext; scope != null; lastParent = scope, scope = scope.getContext()) {
      // False from processDeclarations means the processor asked to stop.
      if (!scope.processDeclarations(processor, ResolveState.initial(), lastParent, myContext)) break;
      // A file ends the walk. In a module, what was found shadows the globals. In a script it
      // doesn't, so false is answered while the results stay in the processor to be merged with
      // the globals.
      if (scope instanceof PsiFile) return ES6PsiUtil.isExternalModule(scope) && !processor.getResults().isEmpty();
      // The nearest scope that declared the name hides the outer ones.
      if (!processor.getResults().isEmpty()) break;
    }
    return !processor.getResults().isEmpty();
  }

  /**
   * The classes declared around the source (inside functions and blocks, not at the top level of a file or
   * module) under the name, which shadow global declarations of it.
   */
  public static @NotNull Collection<JSQualifiedNamedElement> getLocalClassesForName(@Nullable String name, @NotNull PsiElement source) {
    // A null name has no local classes.
    if (name == null) return Collections.emptyList();
    List<JSQualifiedNamedElement> result = new ArrayList<>();
    TypeScriptStrictKindAwareProcessor processor = new TypeScriptStrictKindAwareProcessor(name, StrictKind.CONTAINERS_AND_TYPES);
    PsiElement lastParent = null;
    // The walk starts at the context of the source and stops before the file, so top-level
    // declarations are never included.
    for (PsiElement scope = source.getContext(); scope != null && !(scope instanceof PsiFile); lastParent = scope, scope = scope.getContext()) {
      if (!scope.processDeclarations(processor, ResolveState.initial(), lastParent, source)) break;
      if (!processor.getResults().isEmpty()) break;
    }
    for (PsiElement element : processor.getResults()) {
      // Only classes are kept. A non-class declaration found under the name still ends the walk,
      // though, and hides classes further out.
      if (element instanceof JSClass) result.add((JSClass)element);
    }
    return result;
  }
}
