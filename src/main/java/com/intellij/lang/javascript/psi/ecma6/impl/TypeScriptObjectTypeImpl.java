/*
 * Represents an object type literal or an interface body and converts it into a record type. The
 * member accessors scan the direct children on each call, without caching. calculateType hands
 * member extraction to TypeScriptTypeParser.addObjectTypeProperties and wraps the collected
 * members in a JSRecordTypeImpl whose source is this element.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptObjectType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An object type `{ a: A; m(): B; [key: string]: C }` and the body of an interface.
 */
public class TypeScriptObjectTypeImpl extends JSStubElementImpl<JSStubElement<TypeScriptObjectType>> implements TypeScriptObjectType {
  public TypeScriptObjectTypeImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitTypeScriptObjectType(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public TypeScriptTypeMember @NotNull [] getTypeMembers() {
    List<TypeScriptTypeMember> members = new ArrayList<>();
    // Direct children only, in source order; members nested inside other children are not
    // included.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptTypeMember member) members.add(member);
    }
    // An empty body returns the shared EMPTY_ARRAY constant, since toArray reuses a given array
    // that is large enough.
    return members.toArray(TypeScriptTypeMember.EMPTY_ARRAY);
  }

  @Override
  public TypeScriptIndexSignature @NotNull [] getIndexSignatures() {
    List<TypeScriptIndexSignature> signatures = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // Scans on its own, separately from getTypeMembers, so each call walks the children again.
      if (child instanceof TypeScriptIndexSignature signature) signatures.add(signature);
    }
    return signatures.toArray(TypeScriptIndexSignature.EMPTY_ARRAY);
  }

  @Override
  public @NotNull JSType calculateType() {
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    // The parser fills the members list in place, and the record type is built from it afterwards.
    TypeScriptTypeParser.addObjectTypeProperties(members, this, null, false);
    return new JSRecordTypeImpl(JSTypeSourceFactory.createTypeSource(this, true), members);
  }
}
