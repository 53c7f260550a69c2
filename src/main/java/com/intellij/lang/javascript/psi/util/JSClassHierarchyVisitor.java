/*
 * Walks a class's supertypes depth-first, calling the processor on each class before descending
 * first into its extends list and then, when interfaces are included, into its implements list. A
 * false from the processor stops the whole walk and propagates back up as false. Substitutors are
 * combined along each edge, so a supertype is processed with the substitution accumulated from the
 * root. Separate visited sets for instance and static contexts let a class be processed once per
 * context, and since they live in the instance, a reused visitor would skip classes it already
 * saw.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Condition;
import com.intellij.util.SmartList;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

/**
 * Will visit classes in inheritance hierarchy in in-depth order
 */
final class JSClassHierarchyVisitor {

  /**
   * A class at the limit depth is still processed, but its supertypes are not visited.
   */
  public static final int DEFAULT_DEPTH_LIMIT = 30;

  private final @NotNull JSClassUtils.JSClassHierarchyProcessor myProcessor;
  private final @NotNull Condition<? super JSClass> myClassToVisitAcceptor;
  /**
   * Keyed per context: a class already seen in instance context can still be visited once more in
   * static context.
   */
  private final @NotNull Set<JSClass> myVisited;
  private final Set<JSClass> myVisitedStatic;
  private final int myDepthLimit;
  private final boolean myIncludeInterfaces;

  JSClassHierarchyVisitor(boolean includeInterfaces,
                          @NotNull JSClassUtils.JSClassHierarchyProcessor processor,
                          @NotNull Condition<? super JSClass> classToVisitAcceptor,
                          int depthLimit) {
    myVisited = new HashSet<>();
    myVisitedStatic = new HashSet<>();
    myIncludeInterfaces = includeInterfaces;
    myProcessor = processor;
    myClassToVisitAcceptor = classToVisitAcceptor;
    myDepthLimit = depthLimit;
  }

  boolean visit(@NotNull JSClass clazz, @NotNull JSTypeSubstitutor typeSubstitutor) {
    // Entry point: the root is at depth 0, in instance context and not reached through implements.
    return visit(clazz, typeSubstitutor, false, false, 0);
  }

  private boolean visit(@NotNull JSClass clazz,
                        @NotNull JSTypeSubstitutor typeSubstitutor,
                        boolean fromImplements,
                        boolean staticContext,
                        int depth) {
    ProgressManager.checkCanceled();
    // The check-and-add happens before processing, so a cycle such as A extends B extends A stops
    // when A comes round again, returning true so that sibling branches still run.
    if (staticContext ? !myVisitedStatic.add(clazz) : !myVisited.add(clazz)) {
      return true;
    }
    if (!myProcessor.process(clazz, typeSubstitutor, fromImplements, staticContext, depth)) {
      return false;
    }
    // Exact equality with depth counted from 0: with the default limit of 30, levels 0 through 30
    // are processed, 31 in all.
    if (depth == myDepthLimit) return true;
    if (clazz instanceof TypeScriptEnum) {
      return processEnumSuperClassesInHierarchy((TypeScriptEnum)clazz, typeSubstitutor, fromImplements, staticContext, depth);
    }

    // Extends-list classes reporting isInterface are collected so that canInclude still admits
    // them when interfaces are otherwise excluded; the same set is passed to the implements pass.
    Set<JSClass> interfacesExtendedViaVariables = Collections.emptySet();
    JSReferenceList extendsList = clazz.getExtendsList();
    if (extendsList != null) {
      final JSReferenceListMember[] extendsListResolvedExpressions = extendsList.getMembers();
      interfacesExtendedViaVariables =
        StreamEx.of(extendsListResolvedExpressions)
          .flatMap(p -> p.getClasses().stream())
          .filter(p -> p.isInterface())
          .collect(Collectors.toSet());
      // Extends supertypes are explored fully before any implements entry, which fixes the order
      // the processor sees them in.
      if (!processRefs(typeSubstitutor, staticContext, depth, interfacesExtendedViaVariables, extendsListResolvedExpressions, fromImplements)) return false;
    }

    // The implements list is read only when interfaces are included, and its supertypes are marked
    // as reached through implements.
    final JSReferenceList implementsList = myIncludeInterfaces ? clazz.getImplementsList() : null;
    if (implementsList != null && !processRefs(typeSubstitutor, staticContext, depth, interfacesExtendedViaVariables, implementsList.getMembers(),
                                               true)) return false;
    return true;
  }

  private boolean processRefs(@NotNull JSTypeSubstitutor typeSubstitutor,
                              boolean staticContext,
                              int depth,
                              @NotNull Set<JSClass> interfacesExtendedViaVariables,
                              @NotNull JSReferenceListMember @NotNull [] resolvedExpressions,
                              boolean currentFromImplements) {
    for(JSReferenceListMember expression: resolvedExpressions) {
      if (!visitSuperReference(typeSubstitutor, staticContext, depth, interfacesExtendedViaVariables, expression, currentFromImplements)) {
        return false;
      }
    }
    return true;
  }

  private boolean visitSuperReference(@NotNull JSTypeSubstitutor typeSubstitutor,
                                      boolean staticContext,
                                      int depth,
                                      @NotNull Set<JSClass> interfacesExtendedViaVariables,
                                      @NotNull JSReferenceListMember superReference,
                                      boolean currentFromImplements) {
    for (JSElementWithSubstitutor<JSClass> superClassWithSubstitutor : superReference.getClassesWithSubstitutors()) {
      ProgressManager.checkCanceled();
      // The static context is sticky: once any edge is static, every deeper class uses the static
      // visited set.
      boolean newStaticContext = superClassWithSubstitutor.isStaticContext() || staticContext;
      final JSTypeSubstitutor combinedSubstitutor =
        JSClassUtils.combineSuperClassSubstitutor(typeSubstitutor, superClassWithSubstitutor.myTypeSubstitutor);

      for (JSClass superClassToProcess : getClassesToProcess(superClassWithSubstitutor.myElement)) {
        // A supertype rejected by the acceptor is skipped without descending into it; only a false
        // from processSuperClass aborts the loop.
        if (!myClassToVisitAcceptor.value(superClassToProcess) || 
            processSuperClass(depth, interfacesExtendedViaVariables, currentFromImplements, newStaticContext, combinedSubstitutor, superClassToProcess)) {
          continue;
        }
        return false;
      }
    }
    return true;
  }

  private @NotNull List<JSClass> getClassesToProcess(@NotNull JSClass superClass) {
    // Aliases are resolved to their classes only when interfaces are included; otherwise the alias
    // itself is returned and canInclude decides whether it is visited.
    if (myIncludeInterfaces && superClass instanceof TypeScriptTypeAlias) {
      final List<JSClass> classesToProcess = new SmartList<>();
      TypeScriptUtil.resolveAliasToClass((TypeScriptTypeAlias)superClass, classesToProcess, null);
      return classesToProcess;
    }
    return Collections.singletonList(superClass);
  }

  private boolean processSuperClass(int depth,
                                    @NotNull Set<JSClass> interfacesExtendedViaVariables,
                                    boolean currentFromImplements,
                                    boolean newStaticContext,
                                    JSTypeSubstitutor combinedSubstitutor,
                                    JSClass superClassToProcess) {
    // An excluded supertype counts as success so that iteration continues; an included one is
    // visited one level deeper.
    return !canInclude(myIncludeInterfaces, superClassToProcess, interfacesExtendedViaVariables) ||
           visit(superClassToProcess, combinedSubstitutor, currentFromImplements, newStaticContext, depth + 1);
  }

  private static boolean canInclude(boolean includeInterfaces, @NotNull JSClass superClass, @NotNull Set<JSClass> interfacesExtendedViaVariables) {
    // Any supertype named Object is dropped regardless of the interface flag, though a root named
    // Object is still processed because the entry path skips this check.
    if ("Object".equals(superClass.getName())) return false;
    if (includeInterfaces) return true;

    final boolean isInterfaceLike = superClass instanceof TypeScriptInterface || superClass instanceof TypeScriptTypeAlias;
    // With interfaces excluded, TypeScript interfaces and type aliases pass only when they are in
    // the extends-list interface set.
    return !isInterfaceLike || interfacesExtendedViaVariables.contains(superClass);
  }

  private boolean processEnumSuperClassesInHierarchy(@NotNull TypeScriptEnum clazz,
                                                     @NotNull JSTypeSubstitutor typeSubstitutor,
                                                     boolean fromImplements,
                                                     boolean staticContext, int depth) {
    // Enum supers get an empty interface set and the unchanged substitutor, still pass through the
    // acceptor and are visited at the next depth.
    for (JSClass aClass : clazz.getSupers()) {
      if (myClassToVisitAcceptor.value(aClass) &&
          !processSuperClass(depth, Collections.emptySet(), fromImplements, staticContext, typeSubstitutor, aClass)) {
        return false;
      }
    }
    return true;
  }
}
