/*
 * Assigns a user-facing kind to a PSI element and derives the message bundle key of that kind's
 * description. kind tests element classes in a fixed order and returns at the first match, falling
 * back to ELEMENT.
 */
package com.intellij.lang.javascript.presentable;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiElement;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * The kind of a named element as it is described to the user ("function", "class", ...).
 */
public enum JSNamedElementKind {
  /**
   * Each constant name yields its key, e.g. ES6_DEFAULT_EXPORT gives
   * element.kind.es6.default.export, so renaming a constant changes its key.
   */
  CLASS, INTERFACE, ENUM, ENUM_MEMBER, TYPE_ALIAS, TYPE_PARAMETER, NAMESPACE, MODULE, FUNCTION, METHOD, CONSTRUCTOR, GETTER,
  SETTER, FIELD, PROPERTY, PARAMETER, VARIABLE, CONSTANT, IMPORT, ES6_DEFAULT_EXPORT, FILE, ELEMENT;

  /**
   * The bundle key of the description, such as {@code element.kind.enum.member}.
   */
  public @NotNull @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String humanReadableKey() {
    // Locale.ROOT keeps lowercasing independent of the default locale, which could otherwise
    // change letters such as I.
    return "element.kind." + name().toLowerCase(Locale.ROOT).replace('_', '.');
  }

  public static @NotNull JSNamedElementKind kind(@NotNull PsiElement element) {
    // Tested first, so this kind wins over any later test the same element might also pass.
    if (element instanceof ES6ExportDefaultAssignment) return ES6_DEFAULT_EXPORT;
    if (element instanceof JSFunction function) {
      // Constructor, getter and setter are tested before the class check, so only an ordinary
      // function with a containing class becomes METHOD.
      if (function.isConstructor()) return CONSTRUCTOR;
      if (function.isGetProperty()) return GETTER;
      if (function.isSetProperty()) return SETTER;
      return JSUtils.getMemberContainingClass(function) != null ? METHOD : FUNCTION;
    }
    if (element instanceof TypeScriptEnum) return ENUM;
    if (element instanceof TypeScriptTypeAlias) return TYPE_ALIAS;
    // Interfaces pass this test too and are told apart by isInterface; enums are tested earlier,
    // so they stay ENUM.
    if (element instanceof JSClass) return ((JSClass)element).isInterface() ? INTERFACE : CLASS;
    if (element instanceof TypeScriptEnumField) return ENUM_MEMBER;
    // A module with external module text is MODULE; one without it is NAMESPACE.
    if (element instanceof TypeScriptModule) return ((TypeScriptModule)element).getExternalModuleText() != null ? MODULE : NAMESPACE;
    if (element instanceof TypeScriptTypeParameter) return TYPE_PARAMETER;
    if (element instanceof JSParameter) return PARAMETER;
    if (element instanceof JSField) return FIELD;
    if (element instanceof JSProperty || element instanceof TypeScriptPropertySignature) return PROPERTY;
    // Parameters and fields are tested above, so only the remaining variables reach this test, and
    // const ones become CONSTANT.
    if (element instanceof JSVariable) return ((JSVariable)element).isConst() ? CONSTANT : VARIABLE;
    if (element instanceof ES6ImportSpecifier || element instanceof ES6ImportedBinding) return IMPORT;
    if (element instanceof JSFile) return FILE;
    return ELEMENT;
  }
}
