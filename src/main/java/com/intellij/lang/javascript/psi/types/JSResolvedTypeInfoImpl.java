/*
 * Answers questions about what a type name resolved to, using a fixed list of declarations. Most
 * queries look up the first declaration of a given PSI class through getDeclarationOfType, then
 * test for it or read from it. So the order of the passed collection decides which declaration
 * wins when several of one class are present.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.InvalidEnumConstantValue;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSTypeEvaluator;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a type name resolved to: the qualified name it resolved under and the declarations found.
 */
public final class JSResolvedTypeInfoImpl implements JSResolvedTypeInfo {
  private final @NotNull String myResolvedTypeText;
  private final @NotNull List<? extends PsiElement> myDeclarations;

  public JSResolvedTypeInfoImpl(@NotNull String resolvedTypeText, @NotNull Collection<? extends PsiElement> declarations) {
    myResolvedTypeText = resolvedTypeText;
    // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's collection do
    // not show, and it rejects null elements.
    myDeclarations = List.copyOf(declarations);
  }

  @Override
  public boolean isEnum() {
    return getDeclarationOfType(TypeScriptEnum.class) != null;
  }

  /**
   * An enum all of whose members have literal values, so it can be seen as the union of them.
   */
  @Override
  public boolean isEnumWithLiteralValues() {
    // Only the first enum declaration's members are checked.
    TypeScriptEnum tsEnum = getDeclarationOfType(TypeScriptEnum.class);
    if (tsEnum == null) return false;
    JSField[] fields = tsEnum.getFields();
    // An enum without members does not count.
    if (fields.length == 0) return false;
    for (JSField field : fields) {
      if (!(field instanceof TypeScriptEnumField)) return false;
      EnumConstantValue value = ((TypeScriptEnumField)field).getConstantValue();
      // Example: members valued 1 and "a" both give literal values, so the answer stays true; one
      // member whose value is null or not literal makes it false.
      if (value == null || !value.isLiteral()) return false;
    }
    return true;
  }

  @Override
  public boolean isEnumLiteral() {
    return getDeclarationOfType(TypeScriptEnumField.class) != null;
  }

  @Override
  public boolean isInterface() {
    return getDeclarationOfType(TypeScriptInterface.class) != null;
  }

  @Override
  public boolean isLocal() {
    // Never local for this class, whatever the declarations are.
    return false;
  }

  @Override
  public boolean isAbstract() {
    // True when any declaration is a class carrying the abstract modifier; a class without an
    // attribute list does not count.
    for (PsiElement declaration : myDeclarations) {
      if (declaration instanceof JSClass && declaration instanceof JSAttributeListOwner) {
        JSAttributeList list = ((JSAttributeListOwner)declaration).getAttributeList();
        if (list != null && list.hasModifier(JSAttributeList.ModifierType.ABSTRACT)) return true;
      }
    }
    return false;
  }

  @Override
  public @Nullable JSType getAliasedType() {
    TypeScriptTypeAlias alias = getDeclarationOfType(TypeScriptTypeAlias.class);
    // A type alias takes precedence over a doc-comment typedef.
    if (alias != null) return alias.getParsedTypeDeclaration();
    // a @typedef of a doc comment stands for the type written in it
    JSImplicitElement typedef = getDeclarationOfType(JSImplicitElement.class);
    if (typedef == null || !(typedef.getParent() instanceof JSDocComment comment)) return null;
    JSType written = JSTypeEvaluator.getJSDocTagType(comment, "typedef", typedef.getName());
    // When the tag yields no type, falls back to the implicit element's own type.
    return written != null ? written : typedef.getJSType();
  }

  @Override
  public @NotNull String getResolvedTypeText() {
    return myResolvedTypeText;
  }

  @Override
  public <T extends PsiElement> @Nullable T getDeclarationOfType(@NotNull Class<T> hint) {
    // Returns the first declaration that is an instance of hint, or null.
    return ContainerUtil.findInstance(myDeclarations, hint);
  }

  @Override
  public <T extends PsiElement> @NotNull Collection<T> getDeclarationsOfType(@NotNull Class<T> hint) {
    // Builds a new unmodifiable list on each call, keeping declaration order.
    return myDeclarations.stream().filter(hint::isInstance).map(hint::cast).toList();
  }

  @Override
  public @NotNull Collection<? extends PsiElement> getDeclarations() {
    return myDeclarations;
  }

  @Override
  public @NotNull EnumConstantValue getEnumConstValue() {
    TypeScriptEnumField field = getDeclarationOfType(TypeScriptEnumField.class);
    EnumConstantValue value = field != null ? field.getConstantValue() : null;
    // Never null: a missing enum member or a missing constant value both give
    // InvalidEnumConstantValue.INSTANCE.
    return value != null ? value : InvalidEnumConstantValue.INSTANCE;
  }
}
