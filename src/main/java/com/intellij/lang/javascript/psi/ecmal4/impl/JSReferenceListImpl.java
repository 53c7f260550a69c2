package com.intellij.lang.javascript.psi.ecmal4.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.resolve.JSClassResolver;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An `extends` or `implements` list: the references to classes it names.
 */
public class JSReferenceListImpl<T extends StubElement<?>> extends JSStubElementImpl<T> implements JSReferenceList {
  public JSReferenceListImpl(@NotNull ASTNode node) {
    super(node);
  }

  public JSReferenceListImpl(@NotNull T stub) {
    // The element type is taken from the stub itself.
    super(stub, stub.getStubType());
  }

  @Override
  public JSReferenceListMember @NotNull [] getMembers() {
    List<JSReferenceListMember> members = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Direct children only, in source order.
      if (child instanceof JSReferenceListMember member) members.add(member);
    }
    return members.toArray(JSReferenceListMember.EMPTY_ARRAY);
  }

  /**
   * The classes the members name, each once.
   */
  public JSClass @NotNull [] getReferencedClassesImpl() {
    // First-seen order; a class named by two members is added once.
    Set<JSClass> classes = new LinkedHashSet<>();
    for (JSReferenceListMember member : getMembers()) {
      classes.addAll(member.getClasses());
    }
    return classes.toArray(JSClass.EMPTY_ARRAY);
  }

  /**
   * The classes a member names, each with the substitutor of its type arguments; resolved (and cached) the way
   * ES6 lists resolve their members.
   */
  public @NotNull Collection<JSElementWithSubstitutor<JSClass>> resolveMemberClasses(@NotNull JSReferenceListMember member) {
    return ES6ReferenceListImpl.resolveReferenceListMember(member).getDirectOrTypeClasses();
  }

  protected static @NotNull JSImportHandler getImportHandler(@NotNull JSReferenceListMember member) {
    return JSDialectSpecificHandlersFactory.forElement(member).getImportHandler();
  }

  /**
   * The classes whose qualified name is the given text, found in the member's resolve scope.
   */
  protected static @NotNull Collection<JSClass> resolveDirectlyToClasses(@NotNull String text, @NotNull JSReferenceListMember member) {
    // Searched in the member's resolve scope; one name can give several classes, or none.
    return JSClassResolver.getInstance().findClassesByQName(text, JSResolveUtil.getResolveScope(member));
  }

  /**
   * Each class with the substitutor of the given type arguments (empty when there are none or the class is not generic).
   */
  protected static @NotNull List<JSElementWithSubstitutor<JSClass>> toListWithSubstitutor(@NotNull Collection<JSClass> classes,
                                                                                         @NotNull List<JSType> typeArguments) {
    List<JSElementWithSubstitutor<JSClass>> result = new ArrayList<>(classes.size());
    for (JSClass jsClass : classes) {
      // A substitutor is built only for a class with type parameters and only when arguments are
      // given; otherwise EMPTY, so type parameters named without arguments stay unsubstituted.
      JSTypeSubstitutor substitutor = jsClass instanceof TypeScriptTypeParameterListOwner owner && !typeArguments.isEmpty()
                                      ? TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(owner, typeArguments)
                                      : JSTypeSubstitutor.EMPTY;
      result.add(new JSElementWithSubstitutor<>(jsClass, substitutor));
    }
    return result;
  }

  /**
   * Why the constructor of a list member could not be resolved; NO_ERROR when it could.
   */
  public enum Errors {
    NO_ERROR, NO_CONSTRUCTOR, NO_COUNT_TYPE_ARGUMENTS, MANY_CONSTRUCTORS_WITH_DIFF_TYPES, CIRCLE
  }
}
