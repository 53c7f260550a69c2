/*
 * Models the result type of a generator function as three optional parts, an inner type, a
 * separate return type and a yield type, plus an async flag. Instances are built directly, read
 * back from the serialized string in the order serialize writes it, or rebuilt by hierarchy
 * transforms only when some part changed. doSubstitute turns the wrapper into a concrete generic
 * type. It first picks a class name by resolving Generator or AsyncGenerator near the source
 * element. It then either folds the inner and return types into one type argument for
 * iterator-style names, or emits three arguments with defaults filled in.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner;
import com.intellij.lang.javascript.psi.resolve.JSImportHandler;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSGeneratorReturnType extends JSFunctionReturnWrapperType {
  //this type differs from return type
  @Nullable private final JSType myTypeForYield;

  @Nullable private final JSType myReturnType;

  private final boolean myIsAsync;

  public JSGeneratorReturnType(@NotNull JSTypeSource typeSource, @Nullable JSType innerType,
                               @Nullable JSType returnType, @Nullable JSType typeForYield, boolean isAsync) {
    // A void inner type is stored as never, built from the void type's own source. Any other inner
    // type, null included, is kept as given.
    super(typeSource, innerType instanceof JSVoidType ? JSNamedTypeFactory.createNeverType(innerType.getSource()) : innerType);
    myTypeForYield = typeForYield;
    myIsAsync = isAsync;
    myReturnType = returnType;
  }

  public JSGeneratorReturnType(@NotNull JSTypeSource source,
                               @NotNull final CharacterIterator inputStream) {
    super(source, inputStream);
    // After the superclass part, the fields are read in exactly the order serialize writes them:
    // async flag, return type, yield type. Changing the order on one side only would misread every
    // stored type.
    myIsAsync = JSTypeSerializer.readBoolean(inputStream);
    myReturnType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
    myTypeForYield = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull final StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeBoolean(myIsAsync, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myReturnType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myTypeForYield, outputStream);
  }

  @Override
  @NotNull
  protected JSType copyTypeHierarchy(@NotNull final Function<? super JSType, ? extends JSType> childTransform,
                                     @NotNull JSTypeSource newSource) {
    // Each part is transformed on its own. Identity comparison lets an unchanged hierarchy return
    // this without allocating, and a rebuilt copy keeps the async flag.
    final JSType innerTransformed = JSTypeUtils.transformTypeHierarchySafe(myInnerType, childTransform);
    final JSType returnTransformed = JSTypeUtils.transformTypeHierarchySafe(myReturnType, childTransform);
    final JSType yieldTypeTransformed = JSTypeUtils.transformTypeHierarchySafe(myTypeForYield, childTransform);
    if (innerTransformed == myInnerType && returnTransformed == myReturnType && yieldTypeTransformed == myTypeForYield) {
      return this;
    }
    return new JSGeneratorReturnType(newSource, innerTransformed, returnTransformed, yieldTypeTransformed, myIsAsync);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull final JSType type,
                                                @Nullable final ProcessingContext context,
                                                final boolean allowResolve) {
    // Beyond the superclass check, equivalence also requires the same async flag and equivalent
    // return and yield types, so two wrappers differing only in yield type are not equivalent.
    return super.isEquivalentToWithSameClass(type, context, allowResolve)
           && myIsAsync == ((JSGeneratorReturnType)type).myIsAsync
           && areEquivalent(myReturnType, ((JSGeneratorReturnType)type).myReturnType, context, allowResolve)
           && areEquivalent(myTypeForYield, ((JSGeneratorReturnType)type).myTypeForYield, context, allowResolve);
  }

  @Override
  protected JSType createInstance(@NotNull JSTypeSource typeSource, @Nullable JSType innerType) {
    // Only the source and inner type are replaced; the return type, yield type and async flag
    // carry over unchanged.
    return new JSGeneratorReturnType(typeSource, innerType, myReturnType, myTypeForYield, myIsAsync);
  }

  @Override
  public void acceptChildren(@NotNull final JSRecursiveTypeVisitor visitor) {
    if (myInnerType != null) myInnerType.accept(visitor);
    if (myReturnType != null) myReturnType.accept(visitor);
    if (myTypeForYield != null) myTypeForYield.accept(visitor);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myIsAsync, myInnerType, myReturnType, myTypeForYield);
  }

  @Override
  protected String getPrefix() {
    return "iret";
  }

  @Override
  protected JSType doSubstitute(@Nullable final JSType type,
                                @NotNull JSTypeSource source,
                                final JSTypeSubstitutionContext context) {
    // The chosen name is either a generic Generator or AsyncGenerator, or one of the two fallback
    // names, both of which appear in ITERATOR_NAMES.
    String typeName = getTypeName(source);
    final JSType iterableType = JSNamedTypeFactory.createType(typeName, source, JSContext.INSTANCE);

    JSType expandedType = type == null ? null : context.substituteNested(type);
    JSType expandedReturn = myReturnType == null ? null : context.substituteNested(myReturnType);

    // For iterator-style names the result takes a single type argument combining the yielded and
    // returned types, and the yield type is dropped entirely.
    if (ITERATOR_NAMES.contains(typeName)) {
      // iterator
      return new JSGenericTypeImpl(source, iterableType,
                                   combineObsoleteGeneratorType(source, expandedType, expandedReturn));
    }

    if (expandedType == null) {
      // Missing parts get defaults: the inner type becomes never in TypeScript and any otherwise,
      // and the return type becomes void.
      expandedType = source.isTypeScript() ? JSNamedTypeFactory.createNeverType(source) : JSAnyType.get(source);
    }
    if (expandedReturn == null) {
      expandedReturn = JSNamedTypeFactory.createVoidType(source);
    }

    JSType expandedYield = expandYieldType(source, context);

    // The inner and return types pass through widenLiteralTypes, while the yield type is used
    // exactly as expandYieldType produced it.
    return new JSGenericTypeImpl(source, iterableType, Arrays.asList(JSTypeUtils.widenLiteralTypes(expandedType), JSTypeUtils.widenLiteralTypes(expandedReturn),
                                                                     expandedYield));
  }

  @NotNull
  private JSType expandYieldType(@NotNull JSTypeSource source, JSTypeSubstitutionContext context) {
    // An intersection is substituted component by component, so it is rebuilt from the substituted
    // parts rather than substituted as a whole.
    JSType expandedYield =
      myTypeForYield == null ? null :
      /* o: JSIterator<A & B & (C & D)> -> JSIterator<A & B & C & D> */
      myTypeForYield instanceof JSIntersectionType ? filterIntersection(source, (JSIntersectionType)myTypeForYield, context, true) :
      context.substituteNested(myTypeForYield);

    /*
    function* iter<T>(k?: T) {
      yield k;
    }
    this is a common pattern and there is no way we can compute the type for T -> discard */
    if (expandedYield == null) {
      expandedYield = JSNamedTypeFactory.createType("unknown", source, JSTypeContext.UNKNOWN);
    }
    else if (expandedYield instanceof JSIntersectionType) {
      /* o: JSIterator<T & string & number> -> JSIterator<string & number> in old style generic */
      expandedYield = filterIntersection(source, (JSIntersectionType)expandedYield, context, false);
    }
    // An any result, whether it comes from substitution or from intersection filtering, is also
    // turned into unknown.
    if (expandedYield instanceof JSAnyType) {
      expandedYield = JSNamedTypeFactory.createType("unknown", source, JSTypeContext.UNKNOWN);
    }
    return expandedYield;
  }

  @NotNull
  private static JSType filterIntersection(@NotNull JSTypeSource source,
                                           JSIntersectionType expandedYield,
                                           JSTypeSubstitutionContext context, boolean substituteComponents) {
    // Components that substitute to null or are any are dropped; for example, T & string & number
    // with T unresolved becomes string & number.
    List<JSType> filtered = ContainerUtil.mapNotNull(expandedYield.getTypes(), t -> {
      JSType type = substituteComponents ? context.substituteNested(t) : t;
      return type == null || type instanceof JSAnyType ? null : type;
    });
    // If every component survived unchanged by identity, the original intersection object is
    // returned instead of a new one.
    if (ContainerUtil.equalsIdentity(filtered, expandedYield.getTypes())) return expandedYield;
    return JSCompositeTypeFactory.createIntersectionType(filtered, source);
  }

  @NotNull
  private static JSType combineObsoleteGeneratorType(@NotNull JSTypeSource source,
                                                     JSType expandedType,
                                                     JSType expandedReturn) {
    // Traced cases: a null or void inner type with a null return gives any; a void inner type with
    // a string return gives string; a number inner type with a null return gives number; with both
    // present, getCommonType merges the two.
    boolean expandedIsNullOrVoid = expandedType == null || expandedType instanceof JSVoidType;

    if (expandedIsNullOrVoid && expandedReturn == null) {
      return JSAnyType.get(source);
    }
    else if (expandedIsNullOrVoid) {
      return expandedReturn;
    }
    else if (expandedReturn == null) {
      return expandedType;
    }

    JSType commonType = JSCompositeTypeFactory.getCommonType(expandedType, expandedReturn, source, true);

    return commonType;
  }

  /**
   * Names that get the single-argument form, including both fallbacks from getGeneratorClassName,
   * so only a resolved Generator or AsyncGenerator reaches the three-argument branch.
   */
  private static final Set<String> ITERATOR_NAMES = Set.of(
    "AsyncIterableIterator", "IterableIterator",
    "IteratorObject",
    "ArrayIterator",
    "MapIterator",
    "SetIterator"
  );

  @NotNull
  private String getTypeName(JSTypeSource source) {
    PsiElement sourceElement = source.getSourceElement();
    return getGeneratorClassName(sourceElement, myIsAsync);
  }

  @NotNull
  public static String getGeneratorClassName(PsiElement sourceElement, boolean isAsync) {
    // The fallback is used when there is no source element, or when the generator class cannot be
    // resolved as a declaration with type parameters.
    String defaultName = isAsync ? "AsyncIterableIterator" : "IteratorObject";
    if (sourceElement == null) return defaultName;

    String generatorClassName = isAsync ? "AsyncGenerator" : "Generator";
    JSTypeResolveResult result = JSImportHandler.getInstance().resolveTypeName(generatorClassName,sourceElement);
    // A resolved declaration counts only if it owns at least one type parameter, so a non-generic
    // Generator declaration still yields the fallback name.
    if(result.hasElements() && result.getElements().stream().anyMatch(
      e -> e instanceof TypeScriptTypeParameterListOwner &&
           ((TypeScriptTypeParameterListOwner)e).getTypeParameters().length > 0)) {
      return generatorClassName;
    }

    return defaultName;
  }
}
