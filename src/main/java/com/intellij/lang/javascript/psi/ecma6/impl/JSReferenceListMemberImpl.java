/*
 * PSI element for one entry of a reference list, built either from a syntax node or from a stub.
 * Its reference text comes from the stub when one is present and from the parsed expression
 * otherwise. Resolving classes is handed to the parent JSReferenceListImpl, and getClasses narrows
 * that result to the matches that are not in a static context. Deleting a member edits the
 * enclosing list rather than only this node, so the list keeps a valid shape.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceList;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.ecmal4.impl.JSReferenceListImpl;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.impl.JSStubElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSReferenceListMemberStub;
import com.intellij.lang.javascript.psi.types.JSElementWithSubstitutor;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.Collection;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReferenceListMemberImpl extends JSStubElementImpl<JSReferenceListMemberStub> implements JSReferenceListMember {
  public JSReferenceListMemberImpl(ASTNode node) {
    super(node);
  }

  public JSReferenceListMemberImpl(final JSReferenceListMemberStub t, IElementType type) {
    super(t, type);
  }

  @Override
  public @NotNull JSExpression getExpression() {
    // A member is expected to always wrap one expression child, and the assert enforces that
    // precondition when assertions are enabled.
    JSExpression result = findChildByClass(JSExpression.class);
    assert result != null;
    return result;
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitReferenceListMember(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public @Nullable String getReferenceText() {
    // When a stub exists, its stored text is used, so the file's syntax tree does not have to be
    // loaded.
    JSReferenceListMemberStub stub = getGreenStub();
    if (stub != null) {
      return stub.getReferenceText();
    }

    JSExpression expression = getExpression();
    // Only expressions that JSSymbolUtil accepts as accurate references yield text; any other
    // expression gives null rather than its raw source.
    if (JSSymbolUtil.isAccurateReferenceExpression(expression)) {
      return expression.getText();
    }
    return null;
  }

  @Override
  public @Nullable TypeScriptTypeArgumentList getTypeArgumentList() {
    return getStubOrPsiChild(TypeScriptElementTypes.TYPE_ARGUMENT_LIST);
  }

  @Override
  public JSTypeDeclaration @NotNull [] getTypeArguments() {
    TypeScriptTypeArgumentList child = getTypeArgumentList();
    // With no type argument list, as for a plain name without angle brackets, the shared empty
    // array is returned instead of null.
    var declarations = child == null ? JSTypeDeclaration.EMPTY_ARRAY : child.getTypeArguments();
    return declarations;
  }

  @Override
  public @NotNull List<JSType> getTypeArgumentsAsTypes() {
    // The built list is cached on this element with the element itself as the dependency, so
    // repeated calls reuse the same list until that cache is dropped.
    var cachedValue = CachedValuesManager.getCachedValue(
      this, () -> CachedValueProvider.Result.<List<JSType>>create(JSClassUtils.buildTypeArguments(this), this));
    return cachedValue;
  }

  @Override
  public @NotNull Collection<JSElementWithSubstitutor<JSClass>> getClassesWithSubstitutors() {
    PsiElement parent = getParent();
    // Resolution is done by the parent list, so this element must sit directly under a
    // JSReferenceListImpl; the assert checks that before the cast.
    assert parent instanceof JSReferenceListImpl;

    JSReferenceListImpl referenceList = (JSReferenceListImpl)parent;
    Collection<JSElementWithSubstitutor<JSClass>> jsClasses = referenceList.resolveMemberClasses(this);
    return jsClasses;
  }

  @Override
  public @NotNull Collection<JSClass> getClasses() {
    // Entries flagged as static context are dropped and their substitutors discarded, leaving only
    // the resolved classes.
    List<JSClass> classes = StreamEx.of(getClassesWithSubstitutors())
      .filter(el -> !el.isStaticContext())
      .map(el -> el.myElement)
      .toList();
    return classes;
  }

  @Override
  public void delete() throws IncorrectOperationException {
    JSReferenceList refList = PsiTreeUtil.getParentOfType(this, JSReferenceList.class);
    assert refList != null;
    JSReferenceListMember[] references = refList.getMembers();
    // Removing the last member deletes the whole list, so no empty list is left behind.
    if (references.length == 1) {
      refList.delete();
    }
    else {
      // Otherwise only this member is removed, together with the commas that separate it from its
      // neighbours.
      JSChangeUtil.removeRangeWithRemovalOfCommas(this, references);
    }
  }

}
