package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks of the class hierarchy. Every walk visits each class once, the given classes first, and stops as soon as a
 * processor returns false; it then returns false, and true when it ran to the end.
 */
public final class JSTypeEvaluateManager {
  private JSTypeEvaluateManager() {
  }

  /**
   * The classes and their superclasses, and with withImplementedInterfaces also the interfaces they implement.
   */
  public static boolean iterateTypeHierarchyFromJSClasses(@NotNull Collection<? extends JSClass> classes,
                                                          boolean withImplementedInterfaces,
                                                          @NotNull Processor<? super JSClass> processor) {
    return iterate(classes, withImplementedInterfaces, processor, null);
  }

  /**
   * The classes the type names and their ancestors; the base types a class extends or implements that are no class
   * (such as the result of a call) go to baseTypeProcessor.
   */
  public static boolean iterateTypeHierarchy(@NotNull JSType type,
                                             @NotNull Processor<? super JSClass> classProcessor,
                                             @NotNull Processor<? super JSType> baseTypeProcessor,
                                             @NotNull PsiElement context,
                                             boolean withImplementedInterfaces) {
    String qName = JSTypeUtils.getQualifiedNameMatchingType(type, false);
    // A type that names no class has no hierarchy, and the walk counts as finished.
    if (qName == null) return true;
    return iterate(JSClassResolver.getInstance().findClassesByQName(qName, JSResolveUtil.getResolveScope(context)),
                   withImplementedInterfaces, classProcessor, baseTypeProcessor);
  }

  /**
   * The types of the classes with the qualified name, then the types of their ancestors.
   */
  public static boolean iterateTypeHierarchyFromBaseTypesIndex(@NotNull PsiElement scope,
                                                               @NotNull String qName,
                                                               @NotNull Processor<? super JSType> processor) {
    List<JSClass> classes = JSClassResolver.getInstance().findClassesByQName(qName, JSResolveUtil.getResolveScope(scope));
    // One processor receives both the classes' own types and the non-class base types.
    return iterate(classes, true, jsClass -> {
      JSType type = jsClass.getJSType();
      // A class without a type is skipped, and the walk goes on.
      return type == null || processor.process(type);
    }, processor);
  }

  private static boolean iterate(@NotNull Collection<? extends JSClass> classes,
                                 boolean withImplementedInterfaces,
                                 @NotNull Processor<? super JSClass> classProcessor,
                                 @Nullable Processor<? super JSType> baseTypeProcessor) {
    Set<JSClass> visited = new HashSet<>();
    // The walk is breadth-first: the given classes in their order, then their ancestors level by
    // level.
    Deque<JSClass> queue = new ArrayDeque<>(classes);
    while (!queue.isEmpty()) {
      JSClass jsClass = queue.poll();
      // The visited set keeps a class reached twice, as in diamond hierarchies or cycles, from
      // being processed again or looping forever.
      if (!visited.add(jsClass)) continue;
      if (!classProcessor.process(jsClass)) return false;
      // Supers are queued even when already visited; the check above drops them when they are
      // polled.
      Collections.addAll(queue, withImplementedInterfaces ? jsClass.getSupers() : jsClass.getSuperClasses());
      if (baseTypeProcessor != null) {
        // The non-class base types of a class are reported right after it, before any of its
        // ancestors.
        for (JSType baseType : getNonClassBaseTypes(jsClass, withImplementedInterfaces)) {
          if (!baseTypeProcessor.process(baseType)) return false;
        }
      }
    }
    return true;
  }

  private static @NotNull List<JSType> getNonClassBaseTypes(@NotNull JSClass jsClass, boolean withImplementedInterfaces) {
    List<JSType> result = new ArrayList<>();
    addNonClassTypes(jsClass.getExtendsList(), result);
    if (withImplementedInterfaces) addNonClassTypes(jsClass.getImplementsList(), result);
    return result;
  }

  private static void addNonClassTypes(@Nullable JSReferenceList list, @NotNull List<JSType> result) {
    if (list == null) return;
    for (JSReferenceListMember member : list.getMembers()) {
      // Members that resolve to classes are walked as classes, so only the rest are reported as
      // types.
      if (!member.getClasses().isEmpty()) continue;
      JSExpression expression = member.getExpression();
      JSType type = JSResolveUtil.getExpressionJSType(expression);
      // A member whose type cannot be evaluated is dropped.
      if (type != null) result.add(type);
    }
  }
}
