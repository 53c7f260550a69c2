/*
 * Represents an indexed access type, the owner[key] form, and works out which type it stands for.
 * Substitution expands the owner and key, reduces the key to a set of literal keys, and then tries
 * several lookups in turn: a tuple element, named or symbol properties, computed-name properties,
 * and index signatures. If none of these match, the result is never for a never key and any
 * otherwise. Assignability first tries the fully substituted type and then falls back to reasoning
 * over generic-parameter constraints. Serialization writes the owner before the key, and the
 * stream constructor reads them back in that same order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.TypeScriptLiteralKeyUtil;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSRecordType.PropertySignature;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.ecma6.EnumConstantValue;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds an owner and a key type that are fixed after construction; hashing, equivalence, copying
 * and visiting all work on this pair.
 */
public class TypeScriptIndexedAccessJSTypeImpl extends JSTypeBaseImpl implements JSEvaluableType, JSTypeWithIncompleteSubstitution {
  /**
   * The type being indexed, the part left of the brackets.
   */
  @NotNull private final JSType myOwner;
  /**
   * The key type inside the brackets. It may be a literal, a union, an intersection, an enum, a
   * generic parameter or any other type.
   */
  @NotNull private final JSType myParameterType;

  @ApiStatus.Internal
  public TypeScriptIndexedAccessJSTypeImpl(@NotNull JSType owner,
                                           @NotNull JSType parameterType,
                                           @NotNull JSTypeSource source) {
    super(source);
    myOwner = owner;
    myParameterType = parameterType;
  }

  /**
   * Reads the owner first and the key second, so it must stay in step with the write order in
   * serialize.
   */
  TypeScriptIndexedAccessJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myOwner = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myParameterType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    // The owner is written before the key type, which matches the order the stream constructor
    // reads them.
    JSTypeSerializer.TYPE_SERIALIZER.write(myOwner, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myParameterType, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    JSType owner = getOwner();
    // When the helper says the owner needs wrapping, parentheses make the brackets apply to the
    // whole owner rather than to its last part.
    boolean wrap = JSTypeUtils.isNeedWrapTypeForSerialization(owner);
    if (wrap) builder.append("(");
    owner.buildTypeText(format, builder);
    if (wrap) builder.append(")");
    builder.append("[");
    JSType type = getParameterType();
    type.buildTypeText(format, builder);
    builder.append("]");
  }

  @Override
  protected int hashCodeImpl() {
    // The hash uses both components, matching equivalence, which also compares both.
    return Objects.hash(getOwner(), getParameterType());
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType newOwner = JSTypeUtils.transformTypeHierarchySafe(getOwner(), childTransform);
    JSType newParameterType = JSTypeUtils.transformTypeHierarchySafe(getParameterType(), childTransform);

    // If neither child changed, this same instance is returned instead of a new one.
    if (newOwner == getOwner() && newParameterType == getParameterType()) return this;

    return JSCompositeTypeFactory.createIndexedAccessType(newOwner, newParameterType, newSource);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // The fully substituted form is tried first. It is skipped when it is any, and when it is this
    // instance, because asking it would call back into this method.
    JSType substitute = substituteCompletely();
    if (!(substitute instanceof JSAnyType) &&
        (substitute != this) &&
        substitute.isDirectlyAssignableType(elementType, processingContext)) return true;

    JSType parameterType = getParameterType();
    // When both sides are indexed by generic parameters, for example T[K] against U[P], only the
    // owners are compared and the keys are not.
    if (elementType instanceof TypeScriptIndexedAccessJSTypeImpl &&
        parameterType instanceof JSGenericParameterImpl &&
        ((TypeScriptIndexedAccessJSTypeImpl)elementType).getParameterType() instanceof JSGenericParameterImpl) {
      JSType thisOwner = getOwner();
      JSType otherOwner = ((TypeScriptIndexedAccessJSTypeImpl)elementType).getOwner();
      return thisOwner.isDirectlyAssignableType(otherOwner, processingContext);
    }

    JSType owner = getOwner();
    // For a constrained generic owner, T extends Foo, the check is retried as Foo[key].
    if (owner instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)owner).getConstraintType();
      if (constraintType != null) {
        JSType substitutedType =
          JSCompositeTypeFactory.createIndexedAccessType(constraintType, parameterType, getSource());
        if (substitutedType.isDirectlyAssignableType(elementType, processingContext)) {
          return true;
        }
      }
    }

    // For a key constrained to a union, K extends "a" | "b", the check tries owner["a"] and then
    // owner["b"], and succeeds on the first one that is assignable.
    if (parameterType instanceof JSGenericParameterImpl) {
      JSType constraintType = ((JSGenericParameterImpl)parameterType).getConstraintType();
      if (constraintType != null) {
        JSType subst = constraintType.substitute(processingContext);
        if (subst instanceof JSUnionType) {
          for (JSType type : ((JSUnionType)subst).getTypes()) {
            JSType substitutedType =
              JSCompositeTypeFactory.createIndexedAccessType(owner, type, getSource());
            if (substitutedType.isDirectlyAssignableType(elementType, processingContext)) {
              return true;
            }
          }
        }
      }
    }

    // If no special case accepts the element type, the base class decides.
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new TypeScriptIndexedAccessJSTypeImpl(getOwner(), getParameterType(), source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext context, boolean allowResolve) {
    // The cast depends on the given type having this exact class.
    final TypeScriptIndexedAccessJSTypeImpl iType = (TypeScriptIndexedAccessJSTypeImpl)type;

    return iType.getOwner().isEquivalentTo(getOwner(), context, allowResolve) &&
           iType.getParameterType().isEquivalentTo(getParameterType(), context, allowResolve);
  }

  @Override
  public @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // While a significant generic parameter remains, the type is left unresolved and returns
    // itself.
    if (JSTypeUtils.hasSignificantGenericParameter(this, Collections.emptySet())) {
      return this;
    }
    return substituteInternal(context);
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    if (JSTypeUtils.hasSignificantGenericParameter(this, Collections.emptySet())) {
      // The result of substituting with a fresh context is cached under SUBSTITUTE_COMPLETE, so
      // the work is not repeated.
      return getResolveCachedType(() -> substituteInternal(new JSTypeSubstitutionContextImpl()), SUBSTITUTE_COMPLETE);
    }
    return substitute();
  }

  public @Nullable JSType substituteInternal(@NotNull JSTypeSubstitutionContext context) {
    final JSType owner = getOwner();
    final JSType ownerType = context.substituteNested(owner);
    // A null from substituting the owner or the key means substitution failed, and that null is
    // passed on to the caller.
    if (ownerType == null) {
      return null;
    }

    final JSType parameterType = getParameterType();
    final JSType parameterTypeExpanded = context.substituteNested(parameterType);

    if (parameterTypeExpanded == null) {
      return null;
    }
    Collection<JSLiteralType> keys = getParameterStringsAndSymbols(parameterTypeExpanded);
    // Tuple case: a single key whose text starts with a digit selects an element. For example, key
    // "1" on [string, number] gives number.
    if (ownerType instanceof JSTupleType && keys.size() == 1) {
      final JSLiteralType strOrSymbol = ContainerUtil.getFirstItem(keys);
      if (strOrSymbol instanceof JSPrimitiveLiteralType) {
        final String str = getLiteralValue(strOrSymbol);
        if (!StringUtil.isEmpty(str) && StringUtil.isDecimalDigit(str.charAt(0))) {
          try {
            // The text is parsed as a double and cast to int, so "1.5" selects index 1. Text that
            // does not parse, such as "1x", is caught below and the method moves on to the other
            // lookups.
            final int index = (int)Double.parseDouble(str);

            // Checking the index first keeps an out-of-range index from being read. A missing
            // element falls through to the property lookups.
            if (((JSTupleType)ownerType).hasTypeByIndex(index)) {
              final JSType type = ((JSTupleType)ownerType).getTypeByIndex(index);
              if (type != null) {
                return type;
              }
            }
          } catch (NumberFormatException ignored) {
          }
        }
      }
    }

    JSRecordType recordType = null;
    List<JSType> result = new SmartList<>();

    // Keys with the same text are looked up only once.
    HashSet<String> processed = new HashSet<>();
    if (!keys.isEmpty()) {
      // The map of all signatures is built lazily, only when a direct property lookup misses.
      Map<String, PropertySignature> allSignatures = null;
      recordType = ownerType.asRecordType();
      boolean isStrictNullChecks =
        JSTypeCastUtil.strictNullChecks(context, getSourceElement());

      for (JSLiteralType keyType : keys) {
        PropertySignature propertySignature = null;
        if (keyType instanceof JSPrimitiveLiteralType) {
          final String name = getLiteralValue(keyType);
          // Keys with no text value, and keys already seen, are skipped.
          if (name == null || !processed.add(name)) continue;
          propertySignature = recordType.findPropertySignature(name);

          if (propertySignature == null) {
            if (allSignatures == null) {
              allSignatures = new HashMap<>();
              // Fills the map with property signatures from the owner's class declarations and
              // from each member of an intersection owner.
              collectPropertySignatures(ownerType, allSignatures);
            }
            propertySignature = allSignatures.get(name);
          }
        } else {
          if (keyType instanceof JSUniqueSymbolTypeImpl) {
            JSUniqueSymbolTypeImpl symbolType = (JSUniqueSymbolTypeImpl)keyType;
            // Unique-symbol keys are matched against computed property signatures by their key
            // type.
            propertySignature = recordType.findComputedPropertySignatureByKeyType(symbolType);
          }
        }
        if (propertySignature == null) continue;

        JSType type = propertySignature.getJSType();
        if (type == null) continue;
          // With strict null checks on, an optional property gains undefined. For example, {a?:
          // string}["a"] gives string | undefined.
          resolvePsiBasedTypeAndAdd(result, type, isStrictNullChecks && propertySignature.isOptional());
      }

      // All matched property types are joined into one union. If nothing matched, the method goes
      // on to the next strategies.
      if (!result.isEmpty())  return JSCompositeTypeFactory.createUnionType(getSource(), result);
    }

    JSType type = TypeScriptLiteralKeyUtil.getTypeFromComputedNameProperty(ownerType, parameterTypeExpanded, context.getLocation());
    if (type != null) {
      return type;
    }

    // recordType is still null here when the key set was empty.
    if (recordType == null) {
      recordType = ownerType.asRecordType();
    }

    // Index signatures come next. For example, {[k: string]: number}[string] gives number.
    JSRecordType.IndexSignature applicableIndexer = JSRecordTypeImpl.findApplicableIndexer(recordType, parameterTypeExpanded);

    if (applicableIndexer != null) {
      return applicableIndexer.getMemberType();
    }

    // A never key gives never; any other key that is still unresolved gives any.
    if (parameterTypeExpanded instanceof TypeScriptNeverType) {
      return JSNamedTypeFactory.createNeverType(getSource());
    }

    return JSAnyType.get(getSource());
  }

  private static void resolvePsiBasedTypeAndAdd(@NotNull List<JSType> result, @NotNull JSType type, boolean addUndefined) {
    // PSI-based typeof types are substituted before they are added, so the union holds their
    // resulting types.
    if (type instanceof JSPsiBasedTypeOfType) {
      wrapWithUndefinedAndAdd(result, type.substitute(), addUndefined);
    }
    else {
      wrapWithUndefinedAndAdd(result, type, addUndefined);
    }
  }

  private static void wrapWithUndefinedAndAdd(@NotNull List<JSType> result, @NotNull JSType type, boolean addUndefined) {
    if (addUndefined) {
      type = JSTypeGuardUtil.wrapWithUndefined(type, type.getSource());
    }
    result.add(type);
  }

  private static void collectPropertySignatures(@Nullable JSType ownerType,
                                                @NotNull final Map<String, PropertySignature> signatures) {
    // A class name seen again overwrites the earlier entry, so among intersection members the last
    // one wins.
    if (ownerType instanceof JSResolvableType) {
      final JSResolvedTypeInfo resolvedTypeInfo = ((JSResolvableType)ownerType).resolveType();
      collectClassSignatures(resolvedTypeInfo, signatures);
    }
    if (ownerType instanceof JSIntersectionType) {
      for (JSType type : ((JSIntersectionType)ownerType).getTypes()) {
        collectPropertySignatures(type, signatures);
      }
    }
  }

  private static void collectClassSignatures(@Nullable JSResolvedTypeInfo resolvedTypeInfo,
                                             @NotNull final Map<String, PropertySignature> signatures) {
    if (resolvedTypeInfo == null) return;

    for (JSClass jsClass : resolvedTypeInfo.getDeclarationsOfType(JSClass.class)) {
      for (Object member : jsClass.getMembers()) {
        if (member instanceof PropertySignature) {
          // Members are indexed by member name, and only members that are PropertySignature are
          // kept.
          signatures.put(((PropertySignature) member).getMemberName(), (PropertySignature)member);
        }
      }
    }
  }

  @Nullable
  private static String getEnumConstFieldValue(TypeScriptEnumField field) {
    final EnumConstantValue value = field.getConstantValue();
    final String stringValue = value.getStringValue();
    if (stringValue != null) return stringValue;
    final Double numericValue = value.getNumericValue();
    if (numericValue != null) return value.getAsString();
    return null;
  }

  private static @Nullable String getLiteralValue(@NotNull JSLiteralType el) {
    // A string literal returns its raw literal; any other primitive literal returns its value as
    // text; a non-primitive returns null.
    if (el instanceof JSStringLiteralTypeImpl) {
      return ((JSStringLiteralTypeImpl)el).getLiteral();
    }
    return el instanceof JSPrimitiveLiteralType ? ((JSPrimitiveLiteralType)el).getValueAsString() : null;
  }

  /**
   * Reduces a key type to the literal keys that the property lookup can use. An empty result means
   * there is no usable literal key.
   */
  private static @NotNull Collection<JSLiteralType> getParameterStringsAndSymbols(@NotNull JSType expandedType) {
    if (expandedType instanceof JSUniqueSymbolTypeImpl) {
      return ContainerUtil.createMaybeSingletonList((JSUniqueSymbolTypeImpl)expandedType);
    }
    else if (expandedType instanceof JSStringLiteralTypeImpl) {
      return ContainerUtil.createMaybeSingletonList(((JSStringLiteralTypeImpl)expandedType));
    }
    else if (expandedType instanceof JSNumberLiteralTypeImpl) {
      return ContainerUtil.createMaybeSingletonList(((JSNumberLiteralTypeImpl)expandedType));
    }
    else if (expandedType instanceof JSResolvableType) {
      JSResolvedTypeInfo info = ((JSResolvableType)expandedType).resolveType();
      // A single enum member becomes a string literal holding its constant value.
      if (info.isEnumLiteral()) {
        final TypeScriptEnumField field = info.getDeclarationOfType(TypeScriptEnumField.class);
        if (field != null) {
          final String constFieldValue = getEnumConstFieldValue(field);
          if (constFieldValue != null) {
            return ContainerUtil.createMaybeSingletonList(
              new JSStringLiteralTypeImpl(constFieldValue, false, JSTypeSourceFactory.createTypeSource(field, true))
            );
          }
        }
      }
      // A whole enum gives the values of all its members. If even one member has no constant
      // value, the result is empty.
      if (info.isEnumWithLiteralValues()) {
        TypeScriptEnum tsEnum = info.getDeclarationOfType(TypeScriptEnum.class);
        if (tsEnum != null) {
          JSField[] fields = tsEnum.getFields();
          List<JSLiteralType> fieldValues = new ArrayList<>(fields.length);
          for (JSField field : fields) {
            final String constFieldValue = getEnumConstFieldValue((TypeScriptEnumField)field);
            if (constFieldValue == null) {
              return ContainerUtil.emptyList();
            }
            fieldValues.add(new JSStringLiteralTypeImpl(constFieldValue, false, JSTypeSourceFactory.createTypeSource(field, true)));
          }
          return fieldValues;
        }
      }
      return Collections.emptySet();
    }
    else if (expandedType instanceof JSGenericParameterImpl) {
      // A generic parameter is replaced by the keys of its substituted constraint. Without a
      // constraint it gives no keys.
      JSType constraintType = ((JSGenericParameterImpl)expandedType).getConstraintType();
      if (constraintType != null) {
        return getParameterStringsAndSymbols(constraintType.substitute());
      }
      return Collections.emptySet();
    }
    else if (expandedType instanceof JSUnionType) {
      // Union members' keys are merged without duplicates, and their order is kept.
      Set<JSLiteralType> result = new LinkedHashSet<>();
      for (JSType jsType : ((JSUnionType)expandedType).getTypes()) {
        result.addAll(getParameterStringsAndSymbols(jsType));
      }
      return result;
    }
    else if (expandedType instanceof JSIntersectionType) {
      // Intersection: the first constituent that has keys seeds the set, and later constituents
      // keep only keys with a matching primitive type id. For example, "a" & number removes "a".
      // If filtering empties the set, the next constituent seeds it again.
      Set<JSLiteralType> result = new HashSet<>();
      for (JSType constituent : ((JSIntersectionType)expandedType).getTypes()) {
        if (result.isEmpty()) {
          result.addAll(getParameterStringsAndSymbols(constituent));
        }
        else {
          final Collection<JSLiteralType> elements = getParameterStringsAndSymbols(constituent);
          final List<JSResolvedTypeId> ids = ContainerUtil.map(elements, el -> getPrimitiveId(el));
          result.removeIf(el -> !ids.contains(getPrimitiveId(el)));
        }
      }
      return result;
    }

    // Any other type is completely substituted and tried again if the substitution changed it;
    // otherwise it gives no keys.
    JSType substitute = JSTypeWithIncompleteSubstitution.substituteCompletely(expandedType);
    if (substitute != expandedType) return getParameterStringsAndSymbols(substitute);
    return ContainerUtil.emptyList();
  }

  private static @NotNull JSResolvedTypeId getPrimitiveId(@NotNull JSLiteralType type) {
    // The primitive type id is what the intersection filter compares.
    final JSType primitiveType = type.asPrimitiveType();
    return primitiveType.getResolvedTypeId();
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // The owner is visited before the key type.
    getOwner().accept(visitor);
    getParameterType().accept(visitor);
  }

  public @NotNull JSType getOwner() {
    return myOwner;
  }

  public @NotNull JSType getParameterType() {
    return myParameterType;
  }
}
