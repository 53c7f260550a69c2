/*
 * Decides whether one JavaScript or TypeScript type can be assigned to a named type, mostly by
 * comparing qualified names. Where names differ, it walks the right-hand type's class and
 * base-type hierarchy. Array, generic, null and record right-hand types are routed to matching
 * checks, and records are compared structurally against the left type seen as a record. It also
 * supplies the type of an index expression and a key that groups named types by library file or by
 * resolved text.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.index.JSTypeEvaluateManager;
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProviderSupport;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSArrayType;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSNotARecordType;
import com.intellij.lang.javascript.psi.types.JSResolvableType;
import com.intellij.lang.javascript.psi.types.JSResolvedTypeInfo;
import com.intellij.lang.javascript.psi.types.JSTypeCastUtil;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSTypeHelper {

  protected JSTypeHelper() {
  }

  /**
   * Checks by name only, with no structural comparison: the right type matches if its own name, or
   * the name of any class or base type in its hierarchy, is among the left type's possible names.
   */
  public boolean areNamedTypesAssignable(@NotNull final JSNamedType lOpType,
                                         @NotNull final JSNamedType rOpType,
                                         @NotNull ProcessingContext processingContext) {
    final String lOpQualifiedName = JSTypeUtils.getQualifiedNameMatchingType(lOpType, true);
    final String rOpQualifiedName = JSTypeUtils.getQualifiedNameMatchingType(rOpType, true);

    // If either side has no qualified name, the answer is true only when both lack one.
    if (lOpQualifiedName == null || rOpQualifiedName == null) {
      return Objects.equals(lOpQualifiedName, rOpQualifiedName);
    }

    // The right type's source scope is the context for the hierarchy walk; without it only plain
    // name equality can be checked.
    final PsiElement context = rOpType.getSource().getScope();

    //built-in Set, WeakSet and Array are treated as assignable to Iterable
    if ("Iterable".equals(lOpQualifiedName) && isBuiltInIterable(rOpQualifiedName)) return true;

    if (context == null) {
      return lOpQualifiedName.equals(rOpQualifiedName);
    }

    // Usually just the left qualified name, but a TypeScript class from an external module adds
    // its short name too.
    Collection<String> possibleLNames = getPossibleTypeNames(lOpType, lOpQualifiedName);

    if (possibleLNames.contains(rOpQualifiedName)) return true;
    // Each processor returns false to stop the walk as soon as a name matches, so a false result
    // from the walk is read as assignable.
    boolean result = JSTypeEvaluateManager.iterateTypeHierarchy(
      rOpType,
      clazz -> {
        String qName = clazz.getQualifiedName();

        if (qName == null) return true;
        if (possibleLNames.contains(qName)) return false;

        String name = clazz.getName();

        if (name != null && !qName.equals(name)) {
          //classes declared in an external module are also matched by their short name
          PsiElement module = clazz.getContext();

          return !ES6PsiUtil.isExternalModule(module) || !possibleLNames.contains(name);
        }
        return true;
      },
      baseType -> {
        String qName = JSTypeUtils.getQualifiedNameMatchingType(baseType, false);

        if (qName == null) return true;
        return !possibleLNames.contains(qName);
      },
      context,
      true);
    // For example, if the right type's class extends a base whose qualified name is in
    // possibleLNames, the base-type processor returns false, result is false and this returns
    // true.
    return !result;
  }

  /**
   * If the type text already equals the qualified name, no resolve is done and the single name is
   * returned.
   */
  @NotNull
  private static Collection<String> getPossibleTypeNames(@NotNull JSNamedType type, @NotNull String qName) {
    String text = type.getTypeText();
    if (Objects.equals(text, qName)) return Collections.singletonList(qName);

    if (type.isTypeScript() && type instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)type).resolveType();
      JSClass jsClass = info.getDeclarationOfType(JSClass.class);

      if (jsClass != null) {
        String className = jsClass.getName();
        if (className != null) {
          PsiElement module = jsClass.getContext();
          // Both names are added only when they differ, because Set.of rejects duplicate elements.
          if (ES6PsiUtil.isExternalModule(module) && !Objects.equals(qName,className)) {
            return Set.of(qName,className);
          }
        }
      }
    }
    return Collections.singleton(qName);
  }

  private static boolean isBuiltInIterable(String rOpQualifiedName) {
    return "Set".equals(rOpQualifiedName) || "WeakSet".equals(rOpQualifiedName) || "Array".equals(rOpQualifiedName);
  }

  /**
   * Picks a check by the kind of the right type, and returns false for any kind not listed.
   */
  public boolean isAssignableToNamedType(@NotNull final JSTypeImpl lOpType,
                                         @NotNull final JSType rOpType,
                                         @NotNull ProcessingContext processingContext) {
    if (rOpType instanceof JSNamedType) {
      boolean checkWithNamedType = true;

      // convert enums to names in non typescript
      if (!(rOpType instanceof JSResolvableType)) {
        // Only a non-resolvable right type reaches this; an enum or enum-literal left type then
        // skips the name comparison and falls through to the checks below.
        JSResolvedTypeInfo info = lOpType.resolveType();

        if (info.isEnum() || info.isEnumLiteral()) {
          checkWithNamedType = false;
        }
      }

      if (checkWithNamedType) return areNamedTypesAssignable(lOpType, (JSNamedType)rOpType, processingContext);
    }

    // A generic right type is compared by its base type, ignoring its type arguments.
    if (rOpType instanceof JSGenericTypeImpl) {
      return lOpType.isDirectlyAssignableType(((JSGenericTypeImpl)rOpType).getType(), processingContext);
    }
    if (rOpType instanceof JSNullType) {
      return true; // null is assignable to any named type
    }
    // A non-primitive array is turned into its generic form and checked again, so it ends in the
    // generic branch above.
    if (rOpType instanceof JSArrayType && !((JSArrayType)rOpType).isPrimitive()) {
      return isAssignableToNamedType(lOpType, ((JSArrayType)rOpType).asGenericType(), processingContext);
    }
    if (rOpType instanceof JSRecordType) {
      return substituteLeftTypeAndCheckAssignable(lOpType, rOpType, processingContext).isAssignable();
    }
    return false;
  }

  /**
   * Views the left type as a record type and checks the right type against it structurally.
   */
  protected JSTypeCastUtil.AssignableResult substituteLeftTypeAndCheckAssignable(@NotNull JSTypeImpl lOpType,
                                                                                 @NotNull JSType rOpType,
                                                                                 @NotNull ProcessingContext processingContext) {

    JSRecordType lOpResolvedType = lOpType.asRecordType();

    // When the left type cannot be seen as a record, the answer is NOT_SURE rather than a firm no.
    if (lOpResolvedType instanceof JSNotARecordType) return JSTypeCastUtil.AssignableResult.NOT_SURE;
    return JSTypeCastUtil.toStrictAssignable(lOpResolvedType.isDirectlyAssignableType(rOpType, processingContext));
  }

  /**
   * A missing index expression gives undefined, a literal gives its constant type, and anything
   * else, or a literal with no constant type, gives null.
   */
  @Nullable
  public JSType getTypeForIndexing(@Nullable JSExpression arithmeticExpression, @NotNull PsiElement context) {
    if (arithmeticExpression == null) {
      return JSNamedTypeFactory.createUndefinedType(JSTypeSourceFactory.createTypeSource(context, true));
    }
    if (arithmeticExpression instanceof JSLiteralExpression) {
      final JSType integerType = JSTypeEvaluator.getTypeFromConstant(arithmeticExpression);
      if (integerType != null) return integerType;
    }
    return null;
  }

  /**
   * Types scoped to the same valid predefined-library file share that file as their key; all
   * others are keyed by their resolved type text.
   */
  @NotNull
  public Object getScopeId(@NotNull JSNamedType type) {
    final PsiFile scope = type.getScope();

    if (scope != null && scope.isValid() && JSCorePredefinedLibrariesProviderSupport.getInstance().isLibraryElement(scope)) {
      return scope;
    }

    return type.getResolvedTypeText();
  }
}
