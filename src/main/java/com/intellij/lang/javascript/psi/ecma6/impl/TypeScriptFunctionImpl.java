/*
 * Represents a function declaration or method, with each overload signature as a separate node.
 * The instance overload queries delegate to static helpers that TypeScriptFunctionPropertyImpl
 * also uses. getOverloadGroup collects same-named TypeScriptFunction children of the same parent
 * in source order, and the other helpers classify group members by whether they have a body. Each
 * query rebuilds the group by scanning the siblings, so nothing is cached.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFunctionDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.stubs.JSFunctionStubBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TypeScript function declaration or method, also one overload signature of it.
 */
public class TypeScriptFunctionImpl extends TypeScriptFunctionBaseImpl<JSFunctionStubBase<TypeScriptFunction>, TypeScriptFunction>
  implements TypeScriptFunction, JSFunctionDeclaration {
  public TypeScriptFunctionImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * Builds the node from a stub instead of from a tree node.
   */
  public TypeScriptFunctionImpl(@NotNull JSFunctionStubBase<TypeScriptFunction> stub, @NotNull IElementType type) {
    super(stub, type);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // JS visitors get the function-declaration visit; any other visitor gets the generic element
    // visit.
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFunctionDeclaration(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public boolean isOverloadDeclaration() {
    return isOverloadDeclaration(this);
  }

  @Override
  public boolean isOverloadImplementation() {
    return isOverloadImplementation(this);
  }

  @Override
  public boolean hasOverloadDeclarations() {
    return !getOverloadDeclarations(this).isEmpty();
  }

  @Override
  public @NotNull List<TypeScriptFunction> getOverloadDeclarations() {
    return getOverloadDeclarations(this);
  }

  @Override
  public @Nullable TypeScriptFunction getNextOverloadOrImplementation() {
    return getNextOverloadOrImplementation(this);
  }

  /**
   * The functions of the same name declared beside the function in its scope, in order.
   */
  static @NotNull List<TypeScriptFunction> getOverloadGroup(@NotNull TypeScriptFunction function) {
    List<TypeScriptFunction> group = new ArrayList<>();
    PsiElement parent = function.getParent();
    String name = function.getName();
    // Without a parent or a name, the function forms a group of one.
    if (parent == null || name == null) return List.of(function);
    // Every child of the parent is checked, not only neighbours, and the function itself is
    // included; for `f(a: string); f(a: number); f(a) {}` the group has three members.
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptFunction sibling && Objects.equals(name, sibling.getName())) group.add(sibling);
    }
    return group;
  }

  /**
   * A signature without a body that has others of its name beside it.
   */
  static boolean isOverloadDeclaration(@NotNull TypeScriptFunction function) {
    // A lone bodiless function has a group of size 1, so it is not an overload declaration.
    return function.getBlock() == null && getOverloadGroup(function).size() > 1;
  }

  /**
   * A function with a body that overload signatures precede.
   */
  static boolean isOverloadImplementation(@NotNull TypeScriptFunction function) {
    // A body plus at least one bodiless same-named function in the group.
    return function.getBlock() != null && !getOverloadDeclarations(function).isEmpty();
  }

  /**
   * The signatures without a body in the function's overload group.
   */
  static @NotNull List<TypeScriptFunction> getOverloadDeclarations(@NotNull TypeScriptFunction function) {
    List<TypeScriptFunction> group = getOverloadGroup(function);
    // A group of one has no overload declarations, even when its only member has no body.
    if (group.size() < 2) return List.of();
    List<TypeScriptFunction> declarations = new ArrayList<>();
    for (TypeScriptFunction member : group) {
      // The example group yields its two bodiless signatures, in source order.
      if (member.getBlock() == null) declarations.add(member);
    }
    return declarations;
  }

  static @Nullable TypeScriptFunction getNextOverloadOrImplementation(@NotNull TypeScriptFunction function) {
    List<TypeScriptFunction> group = getOverloadGroup(function);
    // In the three-member example, the first signature gets the second, the second gets the body,
    // and the body, being last, gets null.
    int index = group.indexOf(function);
    return index >= 0 && index + 1 < group.size() ? group.get(index + 1) : null;
  }
}
