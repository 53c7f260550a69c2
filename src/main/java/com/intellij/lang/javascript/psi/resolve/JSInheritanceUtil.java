package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.util.JSUtils;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Questions on the class hierarchy.
 */
public final class JSInheritanceUtil {
  private JSInheritanceUtil() {
  }

  /**
   * This overload is not strict: a class counts as its own parent.
   */
  public static boolean isParentClass(@Nullable JSClass clazz, @Nullable JSClass parent) {
    return isParentClass(clazz, parent, false);
  }

  /**
   * Whether {@code parent} is the class itself, unless {@code strict}, or one of the classes and interfaces it extends or
   * implements, directly or not.
   */
  public static boolean isParentClass(@Nullable JSClass clazz, @Nullable JSClass parent, boolean strict) {
    if (clazz == null || parent == null) return false;
    // Equivalence, not identity, decides whether two classes are the same.
    if (!strict && clazz.isEquivalentTo(parent)) return true;
    // The visited set ends the walk on cyclic hierarchies, such as A extends B and B extends A. It
    // also stops an interface reached twice from being walked twice.
    Set<JSClass> visited = new HashSet<>();
    Deque<JSClass> queue = new ArrayDeque<>();
    queue.add(clazz);
    while (!queue.isEmpty()) {
      JSClass current = queue.poll();
      if (!visited.add(current)) continue;
      for (JSClass superClass : current.getSupers()) {
        // Each super is tested when it is first seen, before it is queued, so a match returns
        // without walking further up.
        if (superClass.isEquivalentTo(parent)) return true;
        queue.add(superClass);
      }
    }
    return false;
  }

  public enum SearchedMemberType {
    Fields, Methods
  }

  /**
   * The field or method of the name declared in the class (of the kind, when one is given for methods), or with
   * lookInSupers in the nearest class or interface above it that declares one.
   */
  public static @Nullable JSQualifiedNamedElement findMember(@NotNull String name,
                                                             @NotNull JSClass jsClass,
                                                             @NotNull SearchedMemberType memberType,
                                                             @Nullable JSFunction.FunctionKind kind,
                                                             boolean lookInSupers) {
    // The walk is breadth-first, so the nearest declaring level wins. At equal distance, the order
    // of getSupers decides.
    Set<JSClass> visited = new HashSet<>();
    Deque<JSClass> queue = new ArrayDeque<>();
    queue.add(jsClass);
    while (!queue.isEmpty()) {
      JSClass current = queue.poll();
      if (!visited.add(current)) continue;
      // The kind applies only to methods. A null kind matches a method by name alone.
      JSQualifiedNamedElement member = memberType == SearchedMemberType.Fields ? findField(current, name)
                                       : kind != null ? current.findFunctionByNameAndKind(name, kind)
                                       : current.findFunctionByName(name);
      if (member != null) return member;
      // Without lookInSupers, only the class itself is searched.
      if (!lookInSupers) break;
      Collections.addAll(queue, current.getSupers());
    }
    return null;
  }

  private static @Nullable JSField findField(@NotNull JSClass jsClass, @NotNull String name) {
    for (JSField field : jsClass.getFields()) {
      // This returns the first field of the name declared in this class only.
      if (name.equals(field.getName())) return field;
    }
    return null;
  }

  /**
   * The method of the class with the name and kind (getter, setter, plain) of the given one.
   */
  public static @Nullable JSFunction findMethodInClass(@NotNull JSFunction method, @NotNull JSClass jsClass, boolean lookInSupers) {
    String name = method.getName();
    // An unnamed method has no counterpart to look for.
    if (name == null) return null;
    // The cast holds because a Methods search only returns what the function lookups found.
    return (JSFunction)findMember(name, jsClass, SearchedMemberType.Methods, method.getKind(), lookInSupers);
  }

  /**
   * Static and private members and constructors override nothing and are overridden by nothing.
   */
  public static boolean canHaveSuperMember(@NotNull JSAttributeListOwner member) {
    // Constructors are ruled out before the attribute list is read.
    if (member instanceof JSFunction && ((JSFunction)member).isConstructor()) return false;
    JSAttributeList attributeList = member.getAttributeList();
    // A member without an attribute list counts as a public instance member.
    if (attributeList == null) return true;
    return !attributeList.hasModifier(JSAttributeList.ModifierType.STATIC) &&
           attributeList.getAccessType() != JSAttributeList.AccessType.PRIVATE;
  }

  /**
   * Whether the class of the member is the class, or lies above or below it in the hierarchy, so that the member may
   * be the class's own, inherited by it, or overriding it.
   */
  public static boolean checkMemberHierarchyIncludeClass(@NotNull JSPsiElementBase member, @NotNull JSClass jsClass) {
    JSClass memberClass = JSUtils.getMemberContainingClass(member);
    // Either direction counts. A member outside any class gives false.
    return memberClass != null && (isParentClass(jsClass, memberClass) || isParentClass(memberClass, jsClass));
  }
}
