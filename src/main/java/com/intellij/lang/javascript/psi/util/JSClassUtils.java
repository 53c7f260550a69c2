package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.stubs.JSImplicitPrototypeElement;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class hierarchy walks and the members every class has implicitly.
 */
public final class JSClassUtils {
  private JSClassUtils() {
  }

  /**
   * Receives each class of a hierarchy walk with the substitution of its type parameters; false
   * stops the walk.
   */
  @FunctionalInterface
  public interface JSClassHierarchyProcessor {
    boolean process(@NotNull JSClass currentClass,
                    @NotNull JSTypeSubstitutor typeSubstitutor,
                    boolean fromImplements,
                    boolean fromStaticContext,
                    int depth);
  }

  /**
   * Visits the class and then its supers depth first; interfaces of implements lists only when
   * asked. Returns false when the processor stopped the walk.
   */
  public static boolean processClassesInHierarchy(@NotNull JSClass clazz,
                                                  boolean includeInterfaces,
                                                  @NotNull JSClassHierarchyProcessor processor) {
    // The filter accepts every class and the walk stops at the visitor's default depth limit. The
    // start class gets an empty substitution because no outer type arguments apply to it yet.
    return new JSClassHierarchyVisitor(includeInterfaces, processor, c -> true, JSClassHierarchyVisitor.DEFAULT_DEPTH_LIMIT)
      .visit(clazz, JSTypeSubstitutor.EMPTY);
  }

  /**
   * The substitution of a super class seen from the subclass: the subclass substitution applied to
   * each type argument the super reference gives.
   */
  public static @NotNull JSTypeSubstitutor combineSuperClassSubstitutor(@NotNull JSTypeSubstitutor typeSubstitutor,
                                                                        @NotNull JSTypeSubstitutor superClassSubstitutor) {
    return JSTypeSubstitutorImpl.combineWithApplying(typeSubstitutor, superClassSubstitutor, JSTypeUtils::applyGenericArguments);
  }

  /**
   * These are the type arguments written on the extends or implements reference, in the order
   * written.
   */
  public static @NotNull List<JSType> buildTypeArguments(@NotNull JSReferenceListMember member) {
    return TypeScriptGenericTypesEvaluator.getTypeArgumentsForDeclarations(member.getTypeArguments(), null);
  }

  /**
   * Classes have a {@code prototype}; interfaces and enums do not.
   */
  public static boolean canHavePrototypeProperty(@NotNull JSClass clazz) {
    return !clazz.isInterface() && !(clazz instanceof TypeScriptInterface) && !(clazz instanceof TypeScriptEnum);
  }

  /**
   * The {@code prototype} property of the class, typed with the instance type of the class.
   */
  public static @NotNull JSImplicitPrototypeElement getImplicitPrototypeProperty(@NotNull JSClass clazz) {
    // The element is cached on the class and depends on the class, so repeated calls return the
    // same element until the class changes, and then it is rebuilt.
    return CachedValuesManager.getCachedValue(clazz, () -> CachedValueProvider.Result.create(new PrototypeElement(clazz), clazz));
  }

  private static final class PrototypeElement extends JSLocalImplicitElementImpl implements JSImplicitPrototypeElement {
    PrototypeElement(@NotNull JSClass clazz) {
      super("prototype", clazz.getJSType(), clazz, JSImplicitElement.Type.Property);
    }
  }

  /**
   * Returns true when any member has a private name or a private access type in its attribute
   * list. A member without an attribute list counts only by its name, and a class with no members
   * gives false.
   */
  public static boolean hasPrivateMembers(@NotNull JSClass clazz) {
    for (JSElement member : clazz.getMembers()) {
      if (member instanceof JSQualifiedNamedElement && ((JSQualifiedNamedElement)member).isPrivateName()) return true;
      if (member instanceof JSAttributeListOwner) {
        JSAttributeList attributeList = ((JSAttributeListOwner)member).getAttributeList();
        if (attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE) return true;
      }
    }
    return false;
  }

  public static boolean isStaticMethodOrField(@Nullable PsiElement member) {
    // Null, and elements that have no attribute list, give false.
    return member instanceof JSAttributeListOwner && ((JSAttributeListOwner)member).hasModifier(JSAttributeList.ModifierType.STATIC);
  }

  public static boolean isClassMember(@Nullable PsiElement element) {
    return JSUtils.getMemberContainingClass(element) != null;
  }

  /**
   * Whether code at the place may implement the interface: a private interface may not be.
   */
  public static boolean isAllowImplementation(@NotNull JSClass clazz, @NotNull PsiElement place) {
    return clazz.getAccessType() != JSAttributeList.AccessType.PRIVATE;
  }

  /**
   * The constructors a {@code new} of the class calls: its own, with their overloads, or else those
   * of the nearest super class that declares one.
   */
  public static ResolveResult @NotNull [] resolveES6Constructor(@NotNull JSClass clazz, @Nullable PsiElement place) {
    // The visited set ends the walk on a cyclic extends chain, which would otherwise loop forever.
    // If the cycle declares no constructor, the result is empty.
    Set<JSClass> visited = new HashSet<>();
    JSClass current = clazz;
    while (current != null && visited.add(current)) {
      JSFunction constructor = current.getConstructor();
      if (constructor != null) {
        List<ResolveResult> results = new ArrayList<>();
        // Every overload signature is returned, so an overloaded constructor yields one result per
        // signature.
        for (JSFunctionItem item : TypeScriptPsiUtil.getAllOverloadSignatures(constructor)) {
          results.add(new JSResolveResult(item));
        }
        return results.toArray(ResolveResult.EMPTY_ARRAY);
      }
      JSClass[] superClasses = current.getSuperClasses();
      // Only the first super class is followed. A class without super classes ends the walk with
      // an empty result.
      current = superClasses.length > 0 ? superClasses[0] : null;
    }
    return ResolveResult.EMPTY_ARRAY;
  }
}
