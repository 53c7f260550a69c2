/*
 * Turns type names into type objects. createType first asks createSpecialType for a built-in type
 * of that name and otherwise builds a JSTypeImpl reference carrying the name. Other createType
 * overloads skip the built-in lookup for local names, or normalise documentation names and JSDoc
 * namepaths first. The namespace builders sit on top of createType: a null name gives a
 * JSTopLevelNamespace, a local name or a non-namespace result gives a JSTypeImpl. Small helpers
 * create single primitive types in an instance context.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverTypeImpl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates types from names: built-in names give their own types, other names a {@link JSTypeImpl}.
 */
public final class JSNamedTypeFactory {
  private JSNamedTypeFactory() {
  }

  @SuppressWarnings("deprecation")
  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSContext context) {
    // Converts the older JSContext to a JSTypeContext and takes the main path.
    return createType(name, source, JSTypeContext.fromJSContext(context));
  }

  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context) {
    // Built-in names such as number or any get their own types; any other name becomes a
    // JSTypeImpl carrying the name.
    JSType special = createSpecialType(name, source, context);
    return special != null ? special : new JSTypeImpl(name, source, context);
  }

  /**
   * @param isLocal whether the name is declared in a local scope, where a built-in name does not apply
   */
  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context,
                                           boolean isLocal) {
    // A local name bypasses the built-in table, so a local class called String stays a reference
    // to that class instead of the String wrapper type.
    return isLocal ? new JSTypeImpl(name, source, context, true) : createType(name, source, context);
  }

  /**
   * A type named in documentation: with capitalizeLowerCaseNames, {@code object} and the like mean {@code Object};
   * with namepath, the name is a JSDoc namepath whose {@code #} and {@code ~} separate components like dots.
   */
  public static @NotNull JSType createType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context,
                                           boolean capitalizeLowerCaseNames, boolean namepath) {
    // Capitalization runs before namepath parsing, so the namepath step sees the normalized name.
    if (capitalizeLowerCaseNames) name = JSDocumentationUtils.doCapitalizeCommentTypeIfNeeded(name);
    if (namepath) {
      JSQualifiedName qualifiedName = JSQualifiedNameImpl.fromNamepath(name);
      // When fromNamepath cannot produce a qualified name it returns null, and the name is used as
      // it was.
      if (qualifiedName != null) name = qualifiedName.getQualifiedName();
    }
    return createType(name, source, context);
  }

  /**
   * The namespace a JSDoc namepath names; a namepath ending in {@code #} names the instance side, one ending in
   * {@code .} or {@code ~} (or nothing) the static side.
   */
  public static @NotNull JSNamespace fromNamepath(@NotNull String namepath, boolean isStrict) {
    // The trailing separator picks the side: Foo# gives Foo in instance context, while Foo. or
    // Foo~ gives Foo statically, and a bare Foo also stays static.
    JSTypeContext context = JSTypeContext.STATIC;
    String name = namepath;
    if (name.endsWith("#")) {
      context = JSTypeContext.INSTANCE;
      name = name.substring(0, name.length() - 1);
    }
    else if (name.endsWith(".") || name.endsWith("~")) {
      name = name.substring(0, name.length() - 1);
    }
    // The source is built from JSTypeSource.EMPTY with the given strictness; if fromNamepath
    // returns null here, createNamespace gives the top-level namespace.
    return createNamespace(JSQualifiedNameImpl.fromNamepath(name), JSTypeSourceFactory.copyTypeSource(JSTypeSource.EMPTY, isStrict),
                           context, false);
  }

  private static @Nullable JSType createSpecialType(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context) {
    // Any context other than STATIC counts as instance for the capitalized names below.
    boolean instance = context != JSTypeContext.STATIC;
    return switch (name) {
      // Lowercase names map to their types in every context; each lowercase form and its
      // capitalized form differ only in the first constructor argument.
      case "any", "*" -> JSAnyType.get(source);
      // unknown uses one of two shared instances, chosen by whether the source is TypeScript.
      case "unknown" -> source.isTypeScript() ? JSUnknownType.TS_INSTANCE : JSUnknownType.JS_INSTANCE;
      case "never" -> createNeverType(source);
      case "void" -> createVoidType(source);
      case "undefined" -> createUndefinedType(source);
      case "null" -> createNullType(source);
      case "string" -> new JSStringTypeImpl(true, source, context);
      case "number" -> new JSNumberTypeImpl(true, source, context);
      case "boolean" -> new JSBooleanTypeImpl(true, source, context);
      case "bigint" -> new JSBigIntTypeImpl(true, source, context);
      case "symbol" -> new JSSymbolTypeImpl(true, source, context);
      // Capitalized wrapper names become the wrapper type only in an instance context; statically
      // they return null, so createType falls back to a plain JSTypeImpl for them.
      case "String" -> instance ? new JSStringTypeImpl(false, source, context) : null;
      case "Number" -> instance ? new JSNumberTypeImpl(false, source, context) : null;
      case "Boolean" -> instance ? new JSBooleanTypeImpl(false, source, context) : null;
      case "BigInt" -> instance ? new JSBigIntTypeImpl(false, source, context) : null;
      case "Symbol" -> instance ? new JSSymbolTypeImpl(false, source, context) : null;
      // Lowercase object depends on the language: TypeScript sources get
      // TypeScriptObjectJSTypeImpl, and all others get JSObjectType.
      case "object" -> source.isTypeScript() ? new TypeScriptObjectJSTypeImpl(source, context) : new JSObjectType(source, context);
      case "Object" -> instance ? new JSObjectType(source, context) : null;
      // Both spellings map to the same primitive function type, again only in an instance context.
      case "Function", "function" -> instance ? new JSPrimitiveFunctionType(source, context) : null;
      case "Array" -> instance ? new JSPrimitiveArrayType(source, context) : null;
      // int and uint are built in only when source.isEcma() holds; elsewhere they are ordinary
      // names.
      case "int" -> source.isEcma() ? new JSIntType(true, source, context) : null;
      case "uint" -> source.isEcma() ? new JSUintType(source, context) : null;
      default -> null;
    };
  }

  public static @NotNull JSType createNeverType(@NotNull JSTypeSource source) {
    return new TypeScriptNeverTypeImpl(source);
  }

  public static @NotNull JSType createVoidType(@NotNull JSTypeSource source) {
    return new JSVoidType(source);
  }

  public static @NotNull JSType createUndefinedType(@NotNull JSTypeSource source) {
    return new JSUndefinedType(source);
  }

  public static @NotNull JSType createNullType(@NotNull JSTypeSource source) {
    return new JSNullType(source);
  }

  /**
   * These helpers fix the context to INSTANCE and pass the same first argument as createType does
   * for the lowercase names.
   */
  public static @NotNull JSType createStringPrimitiveType(@NotNull JSTypeSource source) {
    return new JSStringTypeImpl(true, source, JSTypeContext.INSTANCE);
  }

  public static @NotNull JSType createNumberPrimitiveType(@NotNull JSTypeSource source) {
    return new JSNumberTypeImpl(true, source, JSTypeContext.INSTANCE);
  }

  public static @NotNull JSType createBooleanPrimitiveType(@NotNull JSTypeSource source) {
    return new JSBooleanTypeImpl(true, source, JSTypeContext.INSTANCE);
  }

  public static @NotNull JSType createSymbolPrimitiveType(@NotNull JSTypeSource source) {
    return new JSSymbolTypeImpl(true, source, JSTypeContext.INSTANCE);
  }

  public static @NotNull JSType createBigIntPrimitiveType(@NotNull JSTypeSource source) {
    return new JSBigIntTypeImpl(true, source, JSTypeContext.INSTANCE);
  }

  public static @NotNull JSNamespace createNamespace(@NotNull String qualifiedName,
                                                    @NotNull JSTypeSource source,
                                                    @NotNull JSTypeContext context,
                                                    boolean isLocal) {
    // Parses the string as a namepath, so the # and ~ separators are read as well as dots.
    return createNamespace(JSQualifiedNameImpl.fromNamepath(qualifiedName), source, context, isLocal);
  }

  /**
   * A namespace of the given name; a null name stands for the global scope.
   */
  public static @NotNull JSNamespace createNamespace(@Nullable JSQualifiedName qualifiedName,
                                                    @NotNull JSTypeSource source,
                                                    @NotNull JSTypeContext context,
                                                    boolean isLocal) {
    // A null name stands for the global scope.
    if (qualifiedName == null) return new JSTopLevelNamespace(source, context);
    // Runs the name through createType first, so a built-in name may come back as its own type.
    JSType type = createType(qualifiedName.getQualifiedName(), source, context);
    // That built-in type is used only if it is itself a namespace and the name is not local.
    if (type instanceof JSNamespace && !isLocal) return (JSNamespace)type;
    // Otherwise a JSTypeImpl reference is made, carrying the isLocal flag.
    return new JSTypeImpl(qualifiedName.getQualifiedName(), source, context, isLocal);
  }

  public static @NotNull JSNamespace createNamespace(@Nullable JSQualifiedName qualifiedName, @NotNull JSContext context,
                                                    @NotNull PsiElement sourceElement, boolean isStrict) {
    // Defaults to a non-local namespace.
    return createNamespace(qualifiedName, context, sourceElement, isStrict, false);
  }

  public static @NotNull JSNamespace createNamespace(@Nullable JSQualifiedName qualifiedName, @NotNull JSContext context,
                                                    @NotNull PsiElement sourceElement, boolean isStrict, boolean isLocal) {
    // Defaults to keeping an instance context as an instance one.
    return createNamespace(qualifiedName, context, sourceElement, isStrict, isLocal, true);
  }

  /**
   * A namespace whose source is the element.
   *
   * @param instanceAsInstance whether an instance context stays an instance one; otherwise the namespace is the prototype
   */
  @SuppressWarnings("deprecation")
  public static @NotNull JSNamespace createNamespace(@Nullable JSQualifiedName qualifiedName, @NotNull JSContext context,
                                                    @NotNull PsiElement sourceElement, boolean isStrict, boolean isLocal,
                                                    boolean instanceAsInstance) {
    // The source points at the given element and carries the strictness.
    JSTypeSource source = JSTypeSourceFactory.createTypeSource(sourceElement, isStrict);
    // instanceAsInstance goes into the context conversion, where false makes an instance context
    // the prototype one.
    return createNamespace(qualifiedName, source, JSTypeContext.fromJSContext(context, instanceAsInstance), isLocal);
  }

  /**
   * The namespace an element declares under its qualified name, or null when it has none.
   */
  @SuppressWarnings("deprecation")
  public static @Nullable JSNamespace buildProvidedNamespace(@NotNull PsiElement element, boolean isStrict) {
    // Only qualified-named elements provide a namespace; any other element, or one whose qualified
    // name is null, gives null.
    String qualifiedName = element instanceof JSQualifiedNamedElement ? ((JSQualifiedNamedElement)element).getQualifiedName() : null;
    if (qualifiedName == null) return null;
    // Built in STATIC context and not local, from the element's full qualified name.
    return createNamespace(JSQualifiedNameImpl.fromQualifiedName(qualifiedName), JSContext.STATIC, element, isStrict);
  }

  /**
   * The namespace of an element: the one it is declared in (the global one at the top level), or a local one for an
   * element without a qualified name.
   */
  @SuppressWarnings("deprecation")
  public static @NotNull JSNamespace buildJSNamespace(@NotNull PsiElement element) {
    // An element with a qualified name lives in the namespace that getNamespace reports, taken
    // statically and with strictness on.
    if (element instanceof JSQualifiedNamedElement qualified && qualified.getQualifiedName() != null) {
      return createNamespace(qualified.getNamespace(), JSContext.STATIC, element, true);
    }
    // Otherwise the element's own name, or <anonymous> when it has none, becomes a one-part name
    // in UNKNOWN context.
    String name = element instanceof PsiNamedElement && ((PsiNamedElement)element).getName() != null
                  ? ((PsiNamedElement)element).getName()
                  : "<anonymous>";
    // isLocal is true, so createNamespace returns a JSTypeImpl even when the name matches a
    // built-in.
    return createNamespace(JSQualifiedNameImpl.create(name, null), JSContext.UNKNOWN, element, true, true);
  }

  @SuppressWarnings("deprecation")
  public static @NotNull JSNamespace copyWithJSContext(@NotNull JSNamespace namespace, @NotNull JSContext context) {
    // instanceAsInstance is true here, so an instance context stays an instance one.
    return namespace.copyWithTypeContext(JSTypeContext.fromJSContext(context, true));
  }
}
