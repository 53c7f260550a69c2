/*
 * Adds enum identity to primitive literal types. Implementors supply the enum's qualified name and
 * the member name, and the default methods join them with a dot. That dotted name is used to
 * resolve the member or to build a named type for it. Resolution goes through the import handler
 * of the dialect that owns the source element.
 */
package com.intellij.lang.javascript.psi.types.primitives;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfoImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Literal type of a TypeScript enum member.
 */
public interface TypeScriptEnumLiteralType<TValue> extends JSPrimitiveLiteralType<TValue>, JSResolvableType {

  @NotNull
  String getEnumFieldName();

  @NotNull
  String getEnumQualifiedName();

  @Override
  default @NotNull JSResolvedTypeInfo resolveType() {
    PsiElement sourceElement = getSource().getSourceElement();
    // For enum "Color" and member "Red" this yields "Color.Red". The same string is the lookup key
    // and the fallback result when resolution cannot run.
    String qualifiedName = getEnumQualifiedName() + "." + getEnumFieldName();

    // When the source element is no longer valid, no dialect lookup is attempted. The unresolved
    // dotted name is returned with an empty element list.
    if (JSTypeImpl.isSourceElementNotValid(sourceElement)) {
      return new JSResolvedTypeInfoImpl(qualifiedName, ContainerUtil.emptyList());
    }

    JSImportHandler importHandler = JSDialectSpecificHandlersFactory.forElement(sourceElement).getImportHandler();
    JSTypeResolveResult typeResolveResult = importHandler.resolveMainElementName(qualifiedName, sourceElement, JSContext.INSTANCE);
    // Uses the qualified name reported by the resolver, which may differ from the dotted name
    // built above, together with the elements it found.
    return new JSResolvedTypeInfoImpl(typeResolveResult.getQualifiedName(), typeResolveResult.getElements());
  }

  default @NotNull JSType asNamedType() {
    return createNamedType(getEnumQualifiedName(), getEnumFieldName(), getSourceElement());
  }

  static @NotNull JSType createNamedType(@NotNull String enumName,
                                         @NotNull String enumFieldName,
                                         @Nullable PsiElement source) {
    // Builds a named type from the dotted name in the instance context, so enum "Color" and member
    // "Red" give the named type "Color.Red".
    return JSNamedTypeFactory.createType(enumName + "." + enumFieldName, JSTypeSourceFactory.createTypeSource(source, true),
                                         JSTypeContext.INSTANCE, false);
  }
}
