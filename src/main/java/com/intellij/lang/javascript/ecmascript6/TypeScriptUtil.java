package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.StubIndexSupport;
import com.intellij.lang.javascript.index.JSIndexKeys;
import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSUnionOrIntersectionType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNotARecordType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TypeScript-specific helpers: file kinds and the built-in types resolved from the library declarations.
 */
public final class TypeScriptUtil {
  /**
   * `.d.ts` also ends in `.ts`, so a suffix match against this list hits both entries.
   */
  public static final String[] TYPESCRIPT_EXTENSIONS = {".ts", ".tsx", ".d.ts", ".mts", ".cts", ".d.mts", ".d.cts"};
  public static final String[] TYPESCRIPT_AND_JS_EXTENSIONS =
    {".ts", ".tsx", ".d.ts", ".mts", ".cts", ".d.mts", ".d.cts", ".js", ".jsx", ".mjs", ".cjs"};
  /**
   * These hold the same two file types as a set and as an array; keep them in step.
   */
  public static final Set<FileType> TYPESCRIPT_FILE_TYPES = Set.of(TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE);
  public static final FileType[] TYPESCRIPT_FILE_TYPES_ARRAY = {TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE};

  private static final String PACKAGE_JSON = "package.json";

  private TypeScriptUtil() {
  }

  /**
   * Whether the file is a declaration file, such as {@code lib.d.ts}.
   */
  public static boolean isDefinitionFile(@Nullable PsiFile file) {
    // Only the file name is checked. A plain `.ts` file is never a declaration file.
    if (file == null) return false;
    String name = file.getName();
    return name.endsWith(".d.ts") || name.endsWith(".d.mts") || name.endsWith(".d.cts");
  }

  /**
   * The same check as the PsiFile overload; keep the two in step.
   */
  public static boolean isDefinitionFile(@Nullable VirtualFile file) {
    if (file == null) return false;
    String name = file.getName();
    return name.endsWith(".d.ts") || name.endsWith(".d.mts") || name.endsWith(".d.cts");
  }

  /**
   * The members every function has, from the global {@code Function} interface, or null when it is not found.
   */
  public static @Nullable JSRecordType getFunctionTypeMembers(@Nullable PsiElement context) {
    // An invalid element can't serve as the source of a type.
    if (context == null || !context.isValid()) return null;
    // `Function` is resolved by name from the context, so the library declarations in its scope
    // decide the members.
    JSType functionType = JSNamedTypeFactory.createType("Function", JSTypeSourceFactory.createTypeSource(context, true),
                                                        JSTypeContext.INSTANCE);
    JSRecordType record = functionType.asRecordType();
    // A record with no members gives null, the same as a type that is not a record.
    return record instanceof JSNotARecordType || !record.hasMembers() ? null : record;
  }

  /**
   * The record of a type alias with the given arguments put in place of its type parameters; null when the alias does
   * not stand for a type with members.
   */
  public static @Nullable JSRecordType getTypeAliasRecordTypeForSubstitutor(@NotNull TypeScriptTypeAlias alias,
                                                                           @NotNull JSTypeSubstitutor substitutor) {
    JSType type = alias.getParsedTypeDeclaration();
    // An alias whose type declaration can't be parsed gives null.
    if (type == null) return null;
    // For example, `type Box<T> = { value: T }` with T set to string gives `{ value: string }`.
    JSRecordType record = JSTypeUtils.applyGenericArguments(type, substitutor).asRecordType();
    return record instanceof JSNotARecordType ? null : record;
  }

  /**
   * The enum type a member of an enum belongs to.
   */
  public static @NotNull JSType getBaseTypeOfEnumLiteralType(@NotNull JSResolvableType type) {
    // The literal type leads to its enum field, and the enum is found as a parent of that field.
    TypeScriptEnumField field = type.resolveType().getDeclarationOfType(TypeScriptEnumField.class);
    TypeScriptEnum tsEnum = PsiTreeUtil.getParentOfType(field, TypeScriptEnum.class);
    String name = tsEnum != null ? tsEnum.getQualifiedName() : null;
    // For example, the type of `Color.Red` becomes `Color`. Without an enclosing enum or a
    // qualified name, the type comes back unchanged.
    return name != null ? JSNamedTypeFactory.createType(name, type.getSource(), JSTypeContext.INSTANCE) : type;
  }

  /**
   * The {@code declare module "m"} blocks inside modules, which add declarations to the module they name, from the
   * resolve scope of the element.
   */
  public static @NotNull Collection<TypeScriptModule> getAllAugmentationModules(@NotNull Project project, @NotNull PsiElement scopeElement) {
    // Every key of the index is walked, each one limited to the resolve scope of the element.
    StubIndexSupport index = StubIndexSupport.getInstance();
    GlobalSearchScope scope = JSResolveUtil.getResolveScope(scopeElement);
    List<TypeScriptModule> result = new ArrayList<>();
    for (String key : index.getAllKeys(JSIndexKeys.TYPE_SCRIPT_EXTERNAL_MODULE_INDEX_KEY, project)) {
      index.processElements(JSIndexKeys.TYPE_SCRIPT_EXTERNAL_MODULE_INDEX_KEY, key, project, scope, TypeScriptModule.class, module -> {
        // Only augmentations are kept; other module declarations are skipped. Answering true keeps
        // the processing going.
        if (module.isAugmentation()) result.add(module);
        return true;
      });
    }
    return result;
  }

  /**
   * The nearest package.json above the file that is not inside a node_modules directory.
   */
  public static @Nullable VirtualFile getPackageJsonOutsideNodeModules(@NotNull VirtualFile file) {
    // A file starts the search at its parent directory; a directory starts at itself.
    for (VirtualFile dir = file.isDirectory() ? file : file.getParent(); dir != null; dir = dir.getParent()) {
      // Directories inside node_modules are skipped, but the walk goes on above them, so the
      // package.json of the enclosing project is found instead.
      if (JSLibraryUtil.hasDirectoryInPath(dir, JSLibraryUtil.NODE_MODULES, null)) continue;
      VirtualFile packageJson = dir.findChild(PACKAGE_JSON);
      // A directory named package.json does not count.
      if (packageJson != null && !packageJson.isDirectory()) return packageJson;
    }
    return null;
  }

  /**
   * The classes and interfaces a type alias stands for: the declaration of the type it names, through other aliases,
   * and those of each member of a union or intersection.
   */
  public static void resolveAliasToClass(@NotNull TypeScriptTypeAlias alias,
                                         @NotNull List<? super JSClass> result,
                                         @Nullable Set<TypeScriptTypeAlias> visited) {
    // The visited set stops aliases that refer to each other, as in `type A = B; type B = A`, so
    // each alias is expanded at most once.
    if (visited == null) visited = new HashSet<>();
    if (!visited.add(alias)) return;
    // The result list is not deduplicated, so a class reached through two members is added twice.
    collectClasses(alias.getParsedTypeDeclaration(), result, visited);
  }

  private static void collectClasses(@Nullable JSType type, @NotNull List<? super JSClass> result, @NotNull Set<TypeScriptTypeAlias> visited) {
    // Wrappers are removed and generic arguments are dropped, so `Foo<T>` yields the declaration
    // of Foo.
    type = JSTypeUtils.unwrapType(type);
    if (type instanceof JSGenericTypeImpl) type = ((JSGenericTypeImpl)type).getType();
    // `A | B` and `A & B` contribute the classes of each of their members, recursively.
    if (type instanceof JSUnionOrIntersectionType) {
      for (JSType member : ((JSUnionOrIntersectionType)type).getTypes()) {
        collectClasses(member, result, visited);
      }
    }
    else if (type instanceof JSResolvableType) {
      JSClass jsClass = ((JSResolvableType)type).resolveType().getDeclarationOfType(JSClass.class);
      // An alias found as the declaration is expanded through the same visited set.
      if (jsClass instanceof TypeScriptTypeAlias) {
        resolveAliasToClass((TypeScriptTypeAlias)jsClass, result, visited);
      }
      else if (jsClass != null) {
        result.add(jsClass);
      }
    }
  }

  /**
   * The declaration of the type a function gives {@code this} with its {@code this} parameter, as {@code Foo} for
   * {@code function f(this: Foo)}; null when it declares none.
   */
  public static @Nullable PsiElement evaluateThisFromFunction(@NotNull TypeScriptFunction function) {
    JSParameterItem[] parameters = function.getParameters();
    // `this` counts only as the first parameter. A function without it gives null.
    if (parameters.length == 0 || !"this".equals(parameters[0].getName())) return null;
    JSType type = JSTypeUtils.unwrapType(parameters[0].getSimpleType());
    // `this: Foo<T>` resolves to Foo.
    if (type instanceof JSGenericTypeImpl) type = ((JSGenericTypeImpl)type).getType();
    return type instanceof JSResolvableType ? ((JSResolvableType)type).resolveType().getDeclarationOfType(JSClass.class) : null;
  }
}
