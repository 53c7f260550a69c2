package com.intellij.lang.typescript.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifier;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.lang.javascript.psi.resolve.JSResolveResult;
import com.intellij.lang.ecmascript6.psi.ES6ImportedExportedDefaultBinding;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportSpecifierAlias;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.ecma6.JSComputedPropertyNameOwner;
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExportAssignment;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGenericOrMappedTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInferType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSReferenceListMember;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TypeScript-specific questions about PSI: ambient and exported declarations, the kinds of named
 * declarations a type position accepts, overloads, and the type children of type nodes.
 */
public final class TypeScriptPsiUtil {
  private TypeScriptPsiUtil() {
  }

  /**
   * A triple-slash directive such as {@code /// <reference path="a.d.ts" />}; group 1 is the kind
   * (path, types or lib), group 2 or 3 the value in double or single quotes.
   */
  public static final Pattern TYPESCRIPT_REFERENCE_PATH =
    Pattern.compile("///\\s*<reference\\s+(path|types|lib)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')\\s*/?>.*", Pattern.DOTALL);

  private static final TokenSet EXPORT_ASSIGNMENTS = TokenSet.create(TypeScriptElementTypes.EXPORT_ASSIGNMENT);

  /**
   * The matcher must have matched TYPESCRIPT_REFERENCE_PATH, or group throws
   * IllegalStateException. After a match exactly one of groups 2 and 3 is set, and single-quoted
   * values come from group 3.
   */
  public static @NotNull String getPathText(@NotNull Matcher matcher) {
    String doubleQuoted = matcher.group(2);
    return doubleQuoted != null ? doubleQuoted : matcher.group(3);
  }

  public static @Nullable TypeScriptType getStubOrPsiTypeElement(@NotNull PsiElement element) {
    return getStubOrPsiTypeElement(element, 0);
  }

  /**
   * The type child of the element at the index among its type children.
   */
  public static @Nullable TypeScriptType getStubOrPsiTypeElement(@NotNull PsiElement element, int index) {
    // Only children that are TypeScript or ES6 type nodes with TypeScriptType PSI are counted. So
    // index 1 is the second such child, whatever lies between them, and the result is null when
    // there are fewer.
    int count = 0;
    for (ASTNode child = element.getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (JSExtendedLanguagesTokenSetProvider.TYPESCRIPT_OR_ES6_TYPES.contains(child.getElementType()) &&
          child.getPsi() instanceof TypeScriptType type) {
        if (count++ == index) return type;
      }
    }
    return null;
  }

  /**
   * The {@code export =} assignment of a file or a module.
   */
  public static @Nullable TypeScriptExportAssignment findExportAssignment(@Nullable PsiElement scope) {
    // Only files, modules and embedded content are searched; any other scope gives null. When
    // there are several assignments, the first one found wins.
    if (!(scope instanceof JSFile || scope instanceof TypeScriptModule || scope instanceof JSEmbeddedContent)) return null;
    return JSStubBasedPsiTreeUtil.getFilteredFileOrModuleChildrenStream(scope, EXPORT_ASSIGNMENTS, TypeScriptExportAssignment.class)
      .findFirst().orElse(null);
  }

  public static boolean isTopLevelContainer(@Nullable PsiElement element) {
    return element instanceof JSFile || isAmbientModule(element);
  }

  /**
   * A module declared with a string name, {@code declare module "name" {...}}.
   */
  public static boolean isAmbientModule(@Nullable PsiElement element) {
    return element instanceof TypeScriptModule && ((TypeScriptModule)element).getExternalModuleText() != null;
  }

  /**
   * A declaration without runtime code: marked with declare, inside an ambient module or
   * namespace, or in a declaration file.
   */
  public static boolean isAmbientDeclaration(@NotNull PsiElement element) {
    // The walk goes outward through contexts. A declare modifier or an ambient module on the way
    // gives true. The first file reached decides otherwise, and only a JSFile that is a definition
    // file counts. Running out of contexts gives false.
    for (PsiElement current = element; current != null; current = current.getContext()) {
      if (current instanceof PsiFile) {
        return current instanceof JSFile && TypeScriptUtil.isDefinitionFile((PsiFile)current);
      }
      if (current instanceof JSAttributeListOwner && hasKeyword(((JSAttributeListOwner)current).getAttributeList(), JSTokenTypes.DECLARE_KEYWORD)) {
        return true;
      }
      if (isAmbientModule(current)) return true;
    }
    return false;
  }

  /**
   * Whether declarations inside the context are exported without an export keyword, as they are
   * in ambient modules and namespaces.
   */
  public static boolean hasImplicitExportForDeclarations(@Nullable PsiElement context) {
    // Only modules qualify, and only when isAmbientDeclaration holds for them, as for a namespace
    // inside a definition file.
    return context instanceof TypeScriptModule && isAmbientDeclaration(context);
  }

  public static boolean isFromAugmentationModule(@NotNull PsiElement element) {
    // Every enclosing module is checked, not only the nearest. The strict lookup skips the element
    // itself, so a module is not its own augmentation.
    for (TypeScriptModule module = PsiTreeUtil.getContextOfType(element, TypeScriptModule.class, true);
         module != null;
         module = PsiTreeUtil.getContextOfType(module, TypeScriptModule.class, true)) {
      if (module.isAugmentation()) return true;
    }
    return false;
  }

  public static boolean isAbstractElement(@NotNull JSAttributeListOwner element) {
    JSAttributeList attributeList = element.getAttributeList();
    return attributeList != null && attributeList.hasModifier(JSAttributeList.ModifierType.ABSTRACT);
  }

  /**
   * A constructor parameter that also declares a field: it carries an access modifier or readonly.
   */
  public static boolean isFieldParameter(@NotNull JSParameter parameter) {
    JSAttributeList attributeList = parameter.getAttributeList();
    // constructor(private x) and constructor(readonly x) qualify; a bare parameter does not. The
    // declaring function is not checked here.
    return attributeList != null &&
           (attributeList.getExplicitAccessType() != null || hasKeyword(attributeList, JSTokenTypes.READONLY_KEYWORD));
  }

  public static boolean isClassMember(@NotNull JSParameter parameter) {
    // isFieldParameter never looks at the function, so this also requires a constructor. A
    // modifier on a method parameter gives false.
    if (!isFieldParameter(parameter)) return false;
    JSFunction function = parameter.getDeclaringFunction();
    return function != null && function.isConstructor();
  }

  private static boolean hasKeyword(@Nullable JSAttributeList attributeList, @NotNull IElementType keyword) {
    // Only the direct children of the attribute list node are searched for the keyword.
    return attributeList != null && attributeList.getNode().findChildByType(keyword) != null;
  }

  /**
   * A declaration that may be named in a type position: classes, interfaces, enums and their members, type aliases,
   * type parameters and import aliases; an imported name by what it imports.
   */
  public static boolean isNamedTypeDefinition(@Nullable PsiElement element) {
    // An imported name takes the answer of its targets. One that resolves to nothing gives false,
    // not the answer for the import's own kind.
    Collection<PsiElement> imported = findImportedElements(element);
    if (imported != null) return ContainerUtil.exists(imported, TypeScriptPsiUtil::isNamedTypeDefinition);
    return element instanceof JSClass ||
           element instanceof TypeScriptEnumField ||
           element instanceof TypeScriptTypeAlias ||
           element instanceof TypeScriptGenericOrMappedTypeParameter ||
           element instanceof TypeScriptInferType ||
           element instanceof TypeScriptImportStatement;
  }

  /**
   * A declaration that may be named in a type position or qualify such a name: types, namespaces, enums, import
   * aliases and modules; an imported name by what it imports.
   */
  public static boolean isNamedTypeContainerDefinition(@Nullable PsiElement element) {
    Collection<PsiElement> imported = findImportedElements(element);
    if (imported != null) return ContainerUtil.exists(imported, TypeScriptPsiUtil::isNamedTypeContainerDefinition);
    return isNamedTypeDefinition(element) ||
           element instanceof TypeScriptModule ||
           element instanceof TypeScriptEnum ||
           element instanceof TypeScriptImportStatement ||
           element instanceof JSFile;
  }

  /**
   * What an imported name stands for: the declarations that a specifier (or its alias) or a default or namespace
   * binding refers to, past re-exports; null for an element that imports nothing.
   */
  public static @Nullable Collection<PsiElement> findImportedElements(@Nullable PsiElement element) {
    // An alias is replaced by its specifier first, so b in {a as b} answers like a.
    if (element instanceof ES6ImportExportSpecifierAlias alias) element = alias.findSpecifierElement();
    if (element instanceof ES6ImportExportSpecifier specifier) return JSResolveResult.toElements(specifier.resolveOverAliases());
    if (element instanceof ES6ImportedExportedDefaultBinding binding) {
      // Other default bindings are dropped, so the recursion in the isNamed... methods never
      // follows one default binding into another.
      return ContainerUtil.filter(binding.findReferencedElements(), referenced -> !(referenced instanceof ES6ImportedExportedDefaultBinding));
    }
    // Null means the element imports nothing. An import that resolves to nothing may give an empty
    // collection instead, and callers treat the two cases differently.
    return null;
  }

  public static boolean referencesNamedTypeContainer(@NotNull ES6ImportExportSpecifier specifier) {
    // One qualifying target is enough.
    for (ResolveResult result : specifier.resolveOverAliases()) {
      if (isNamedTypeContainerDefinition(result.getElement())) return true;
    }
    return false;
  }

  /**
   * Whether a name at the place can only refer to a value: the place is not inside a type, where
   * a {@code typeof} query counts as a type only when typeofIsType is set.
   */
  public static boolean isPlaceRuntimeOnly(@Nullable PsiElement place, boolean typeofIsType) {
    for (PsiElement current = place; current != null; current = current.getContext()) {
      // Because the walk goes outward, the nearest typeof or type wins, and typeof is tested first
      // on each element. For let v: typeof a, the place a gives !typeofIsType.
      if (current instanceof TypeScriptTypeofType) return !typeofIsType;
      if (current instanceof JSTypeDeclaration) return false;
      // Statements, files and functions bound the search, so a type around them does not make the
      // place a type position.
      if (current instanceof JSStatement || current instanceof PsiFile || current instanceof JSFunction) break;
    }
    // Outside types, only expressions are runtime-only; a declaration name gives false.
    return place instanceof JSExpression;
  }

  public static TypeScriptTypeParameter @NotNull [] getTypeParametersForOwner(@Nullable PsiElement owner) {
    return owner instanceof TypeScriptTypeParameterListOwner
           ? ((TypeScriptTypeParameterListOwner)owner).getTypeParameters()
           : TypeScriptTypeParameter.EMPTY_ARRAY;
  }

  /**
   * The type arguments written on the element or on the expression it wraps, such as {@code new
   * Foo<T>()} or {@code foo<T>(...)}.
   */
  public static JSTypeDeclaration @NotNull [] getNestedTypeArguments(@Nullable PsiElement owner) {
    // The four kinds that carry their own arguments answer directly. Otherwise a direct argument
    // list is used, then the first wrapped expression-with-type-arguments child, handled by the
    // same rules.
    if (owner instanceof TypeScriptNewExpression) return ((TypeScriptNewExpression)owner).getTypeArguments();
    if (owner instanceof TypeScriptExpressionWithTypeArguments) return ((TypeScriptExpressionWithTypeArguments)owner).getTypeArguments();
    if (owner instanceof JSReferenceListMember) return ((JSReferenceListMember)owner).getTypeArguments();
    if (owner instanceof TypeScriptSingleType) return ((TypeScriptSingleType)owner).getTypeArguments();
    // instanceof is false for null, so null only gets this far and yields an empty array.
    if (owner == null) return JSTypeDeclaration.EMPTY_ARRAY;
    TypeScriptTypeArgumentList list = PsiTreeUtil.getChildOfType(owner, TypeScriptTypeArgumentList.class);
    if (list != null) return list.getTypeArguments();
    for (PsiElement child = owner.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof TypeScriptExpressionWithTypeArguments) return getNestedTypeArguments(child);
    }
    return JSTypeDeclaration.EMPTY_ARRAY;
  }

  /**
   * The overload signatures of the function followed by its implementation, or the function alone
   * when it has no overloads.
   */
  public static @NotNull List<JSFunctionItem> getAllOverloadSignatures(@NotNull JSFunctionItem function) {
    // A non-TypeScript function, or one that is neither overloaded nor an overload, is returned
    // alone.
    if (!(function instanceof TypeScriptFunction tsFunction) ||
        !tsFunction.hasOverloadDeclarations() && !tsFunction.isOverloadDeclaration()) {
      return List.of(function);
    }
    // The LinkedHashSet keeps first-seen order and drops repeats. The order is the declared
    // overloads, then the chain from the first of them, then the function itself if it is still
    // absent.
    Set<JSFunctionItem> result = new LinkedHashSet<>(tsFunction.getOverloadDeclarations());
    // The first overload declaration must be a TypeScriptFunction, or this cast throws. With no
    // declarations, the chain starts at the function.
    TypeScriptFunction current = result.isEmpty() ? tsFunction : (TypeScriptFunction)result.iterator().next();
    Set<TypeScriptFunction> visited = new HashSet<>();
    // visited stops the walk on a cycle. The walk also ends at an implementation or when the chain
    // runs out.
    while (current != null && visited.add(current)) {
      result.add(current);
      if (current.isOverloadImplementation()) break;
      current = current.getNextOverloadOrImplementation();
    }
    result.add(tsFunction);
    return new ArrayList<>(result);
  }

  /**
   * The type of the explicit {@code this} parameter of the function, if it declares one.
   */
  public static @Nullable JSType getThisParameterType(@NotNull JSFunction function) {
    var parameterList = function.getParameterList();
    if (parameterList == null) return null;
    JSParameterListElement[] parameters = parameterList.getParameters();
    // Only a first parameter named this counts, as in function f(this: Window, e). Its type may be
    // null.
    if (parameters.length == 0 || !"this".equals(parameters[0].getName())) return null;
    return parameters[0].getJSType();
  }

  /**
   * The name of a member: its own name or the text of its computed name; empty when it has neither.
   */
  public static @NotNull String getMemberName(@NotNull JSNamedElement member) {
    String name = member.getName();
    if (name != null) return name;
    if (member instanceof JSComputedPropertyNameOwner) {
      var computedName = ((JSComputedPropertyNameOwner)member).getComputedPropertyName();
      // A computed name whose expression gives no property-name text leads to the empty string,
      // like a member with no name at all.
      String text = computedName != null ? computedName.getExpressionAsPropertyName() : null;
      if (text != null) return text;
    }
    return "";
  }

  /**
   * Keeps the first result for each element; results without a valid element are kept as they are.
   */
  public static @NotNull List<ResolveResult> removeDuplicates(@NotNull Collection<? extends ResolveResult> results,
                                                              @NotNull Function<? super ResolveResult, ? extends PsiElement> toElement,
                                                              @NotNull PsiElement place) {
    // Keys compare by PsiElement equality, and the order of results is kept.
    Map<PsiElement, ResolveResult> byElement = new LinkedHashMap<>();
    List<ResolveResult> result = new ArrayList<>(results.size());
    for (ResolveResult resolveResult : results) {
      PsiElement element = toElement.apply(resolveResult);
      // Results with no element are never merged, not even with each other.
      if (element == null) {
        result.add(resolveResult);
      }
      else if (byElement.putIfAbsent(element, resolveResult) == null) {
        result.add(resolveResult);
      }
    }
    return result;
  }
}
