/*
 * PSI element for a TypeScript interface declaration, created from an AST node or a stub. Every
 * member query goes through the object-type body child: functions and fields are filtered out of
 * its type members, and index signatures come straight from it. A missing body gives empty
 * results. The name is read from the stub when present, and otherwise cached in a volatile field
 * that setName and clearCachesSync reset. Call signatures get one shared placeholder method name,
 * so hasCallSignature can detect them through ordinary name lookup. Function lookups honour only
 * the SIMPLE kind, and there is never a constructor.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementBase;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.TypeScriptInterfaceStub;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.Arrays;
import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptInterfaceImpl extends TypeScriptClassBase<TypeScriptInterfaceStub> implements TypeScriptInterface {

  /**
   * Fixed key shared by getMethodName and hasCallSignature; call signatures are stored and looked
   * up only under this string.
   */
  private static final String CALL_SIGNATURE_NAME_HOLDER = "CALL^SIGNATURE";

  /**
   * Lazily cached name from the PSI tree, where null means not yet computed. It is volatile so
   * that a reset from setName or clearCachesSync is seen by other threads.
   */
  private volatile String myName;

  public TypeScriptInterfaceImpl(final ASTNode node) {
    super(node);
  }

  public TypeScriptInterfaceImpl(final TypeScriptInterfaceStub stub) {
    super(stub, JSElementTypes.TYPESCRIPT_INTERFACE);
  }

  @Override
  public PsiElement setName(@NonNls @NotNull final String name) throws IncorrectOperationException {
    // The cache is dropped before renaming so that the next getName recomputes the name from the
    // changed tree.
    myName = null;
    return super.setName(name);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptInterface(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  public String getName() {
    final TypeScriptInterfaceStub stub = getGreenStub();
    // The stub name is returned directly and is never written into the cache.
    if (stub != null) {
      return stub.getName();
    }

    // The field is read once into a local, so a concurrent reset between the null check and the
    // return cannot make this method return null.
    String name = myName;
    if (name != null) return name;
    name = super.getName();
    myName = name;
    return name;
  }

  @Override
  @Nullable
  public PsiElement getNameIdentifier() {
    final ASTNode node = findNameIdentifier();
    return node != null ? node.getPsi() : null;
  }

  @Override
  public TypeScriptObjectType getBody() {
    return getStubOrPsiChild(TypeScriptElementTypes.OBJECT_TYPE);
  }

  @Override
  public boolean isInterface() {
    return true;
  }

  @Override
  public JSClass @NotNull [] getSupers() {
    return getSuperClasses();
  }

  @Override
  public JSFunction @NotNull [] getFunctions() {
    final TypeScriptObjectType body = getBody();
    if (body == null) return JSFunction.EMPTY_ARRAY;
    // Keeps only the JSFunction members, in body order. Members of other kinds, such as fields,
    // are dropped here.
    return Arrays.stream(body.getTypeMembers())
      .filter(el -> el instanceof JSFunction)
      .toArray(JSFunction[]::new);
  }

  @Override
  public JSField @NotNull [] getFields() {
    final TypeScriptObjectType body = getBody();
    if (body == null) return JSField.EMPTY_ARRAY;
    return Arrays.stream(body.getTypeMembers())
      .filter(el -> el instanceof JSField)
      .toArray(JSField[]::new);
  }

  @Override
  protected TypeScriptIndexSignature @NotNull [] getIndexSignatures() {
    // An interface with no body has no index signatures.
    if (getBody() == null) return TypeScriptIndexSignature.EMPTY_ARRAY;
    return getBody().getIndexSignatures();
  }

  @Override
  @Nullable
  public JSFunction findFunctionByNameAndKind(@Nullable final String name, final JSFunction.FunctionKind kind) {
    // Any kind other than SIMPLE returns null without searching.
    if (kind != JSFunction.FunctionKind.SIMPLE) return null;
    return super.findFunctionByNameAndKind(name, kind);
  }

  @Override
  public TypeScriptFunction @NotNull [] findFunctionsByNameAndKind(final String name, final JSFunction.FunctionKind kind) {
    // Non-SIMPLE kinds return the shared empty array without searching, matching the single-result
    // lookup above.
    if (kind != JSFunction.FunctionKind.SIMPLE) return TypeScriptFunction.EMPTY;
    return super.findFunctionsByNameAndKind(name, kind);
  }

  @Override
  @Nullable
  public JSFunction getConstructor() {
    // An interface never declares a constructor, so this is always null.
    return null;
  }

  @NotNull
  @Override
  public Iterable<? extends JSElement> getMembers() {
    final TypeScriptObjectType body = getBody();
    if (body == null) {
      return Collections.emptyList();
    }
    // Unlike getFunctions and getFields, this returns every type member of the body unfiltered, as
    // a list backed by the array.
    return Arrays.asList(body.getTypeMembers());
  }

  @Override
  public @NotNull JSElementBase.ClassOrInterface isClassOrInterface() {
    return JSElementBase.ClassOrInterface.INTERFACE;
  }

  @Override
  public boolean hasCallSignature() {
    // For example, an interface containing a member like (x: number): string has a call signature.
    // getMethodName maps that member to the placeholder name, so a lookup by that name finds it
    // and this returns true.
    return findFunctionByName(CALL_SIGNATURE_NAME_HOLDER) != null;
  }

  @Override
  protected String getMethodName(@NotNull JSFunction function) {
    // Call signatures all share the one placeholder key; every other function keeps the base
    // class's name.
    if (function instanceof TypeScriptCallSignature) {
      return CALL_SIGNATURE_NAME_HOLDER;
    }
    return super.getMethodName(function);
  }

  @Override
  protected void clearCachesSync() {
    super.clearCachesSync();
    // The cached name is cleared together with the base caches, so a stale name cannot outlive a
    // tree change.
    myName = null;
  }
}
