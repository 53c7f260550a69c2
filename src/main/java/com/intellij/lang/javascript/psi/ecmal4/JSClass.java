/*
 * Describes a class or interface element. It exposes its extends and implements lists and the
 * classes reached through them, its functions, fields and constructor, and member lookup by name.
 * It also has two types, getStaticJSType and getJSType, both declared non-null.
 */
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSBoundNameOwner;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSClass extends JSQualifiedNamedElement, JSAttributeListOwner, JSImplicitElementProvider, JSTypeOwner, JSBoundNameOwner, JSSourceElement {
  /**
   * Shared empty array, so callers can return no classes without allocating.
   */
  JSClass[] EMPTY_ARRAY = new JSClass[0];

  boolean isInterface();

  @Nullable JSReferenceList getExtendsList();

  @Nullable JSReferenceList getImplementsList();

  JSClass @NotNull [] getSuperClasses();

  JSClass @NotNull [] getImplementedInterfaces();

  JSClass @NotNull [] getSupers();

  JSFunction @NotNull [] getFunctions();

  JSField @NotNull [] getFields();

  @Nullable JSFunction findFunctionByName(@Nullable String name);

  @Nullable JSFunction findFunctionByNameAndKind(@Nullable String name, JSFunction.FunctionKind kind);

  @Nullable JSFunction getConstructor();

  Iterable<? extends JSElement> getMembers();

  @NotNull Collection<? extends JSElement> findPrivateMembersByName(@NotNull String name);

  @NotNull JSType getStaticJSType();

  /**
   * Narrows the inherited type-owner result to non-null.
   */
  @Override
  @NotNull JSType getJSType();
}
