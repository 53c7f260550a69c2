/*
 * Works out the type of a value bound inside a JavaScript destructuring pattern. It walks from
 * that value up the PSI tree, recording each named property and each array element position on the
 * way, and stops at an initializer owner accepted by a predicate. The recorded path is then turned
 * into steps ordered outermost first (property, rest-property or indexed access). Those steps are
 * applied to the outer type, or to a parameter decorator's type, so each step narrows the type one
 * level. The instance is built only by the static factory and is never changed after that.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDestructuringArray;
import com.intellij.lang.javascript.psi.JSDestructuringArrayRestElement;
import com.intellij.lang.javascript.psi.JSDestructuringContainer;
import com.intellij.lang.javascript.psi.JSDestructuringObject;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSParameterTypeDecoratorImpl;
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.evaluable.JSNumericIndexerAccessType;
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureCommonImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSDestructuringContext {
  /**
   * Ordered innermost first, as collected while walking up. Entries are properties or the direct
   * children of arrays, never the array patterns themselves.
   */
  private final @NotNull List<PsiElement> myDestructuringElements;
  /**
   * Null when the walk left the destructuring structure before the predicate accepted any
   * initializer owner.
   */
  private final @Nullable JSInitializerOwner myOuterElement;

  private JSDestructuringContext(@NotNull List<PsiElement> destructuringElements, @Nullable JSInitializerOwner condition) {
    myDestructuringElements = destructuringElements;
    myOuterElement = condition;
  }

  public boolean isEmpty() {
    return myDestructuringElements.isEmpty();
  }

  /**
   * Reads the list from the end so names run from outer to inner; array positions add nothing. For
   * `{a: {b}}` walked from `b` the list is [b, a], giving "a.b". Returns null when no property was
   * recorded.
   */
  public @Nullable String buildFieldName() {
    StringBuilder fieldNameBuilder = new StringBuilder();
    for (int i = myDestructuringElements.size() - 1; i >= 0; i--) {
      PsiElement parent = myDestructuringElements.get(i);
      if (parent instanceof JSDestructuringProperty) {
        if (!fieldNameBuilder.isEmpty()) {
          fieldNameBuilder.append('.');
        }
        fieldNameBuilder.append(((JSDestructuringProperty)parent).getName());
      }
    }
    return !fieldNameBuilder.isEmpty() ? fieldNameBuilder.toString() : null;
  }

  /**
   * Traverses up from the given {@code destructuringElement} until an element matches
   * the {@code parentCondition}. Destructuring properties and array elements met on the way are accumulated.
   */
  public static @NotNull JSDestructuringContext findDestructuringParents(@NotNull PsiElement destructuringElement,
                                                                         @NotNull Predicate<? super JSInitializerOwner> parentCondition) {
    List<PsiElement> result = new ArrayList<>();
    PsiElement prevElement = destructuringElement;
    // The loop stops at the first ancestor of another kind, or at null. The context is then
    // returned with no outer element.
    for (PsiElement element = destructuringElement;
         element instanceof JSDestructuringContainer || element instanceof JSDestructuringProperty ||
         element instanceof JSDestructuringArrayRestElement || element instanceof JSInitializerOwner;
         element = element.getParent()) {
      // The matching owner itself is not recorded. Owners that fail the predicate are passed
      // through and the walk continues upward.
      if (element instanceof JSInitializerOwner && parentCondition.test((JSInitializerOwner)element)) {
        return new JSDestructuringContext(result, (JSInitializerOwner)element);
      }
      // At an array, the child reached from below is recorded, not the array, so its index can be
      // found later. A rest element child is not recorded, so it gets no indexed step.
      if (element instanceof JSDestructuringArray) {
        if (!(prevElement instanceof JSDestructuringArrayRestElement)) {
          result.add(prevElement);
        }
      }
      else if (element instanceof JSDestructuringProperty) {
        result.add(element);
      }
      prevElement = element;
    }
    return new JSDestructuringContext(result, null);
  }

  public @Nullable JSInitializerOwner getOuterElement() {
    return myOuterElement;
  }

  @Contract("null -> null; !null -> !null")
  public @Nullable JSType applyToOuterType(@Nullable JSType type) {
    // An empty path means the element is the outer value itself, so the type is returned
    // unchanged.
    if (type == null || myDestructuringElements.isEmpty()) {
      return type;
    }
    JSType result = doApplyToType(type).first;
    // If any step could not be resolved, the result falls back to the any type, sourced from the
    // innermost recorded element.
    return result != null ? result : JSAnyType.get(myDestructuringElements.get(0));
  }

  public @NotNull JSParameterTypeDecorator applyToOuterParameterTypeDecorator(@NotNull JSParameterTypeDecorator decorator) {
    if (myDestructuringElements.isEmpty()) {
      return decorator;
    }
    JSType type = decorator.getSimpleType();
    Pair<JSType, JSRecordType.PropertySignature> result = doApplyToType(type);
    // The result is optional only when the last step resolved to a concrete optional property
    // signature. Indexed and deferred steps carry no signature, so they give false. Unlike
    // applyToOuterType, a null type here is kept rather than replaced by any.
    boolean optional = result.second != null && result.second.isOptional();
    return new JSParameterTypeDecoratorImpl(result.first, optional, false, decorator.isExplicitlyDeclared());
  }

  /**
   * Produces one step per recorded element, outermost first, by reading the list backwards.
   * Returns null as soon as a property has no name or the PSI shape is unexpected.
   */
  public @Nullable List<JSDestructuringContextElement> getDestructuringContextElements() {
    ArrayList<JSDestructuringContextElement> result = new ArrayList<>(myDestructuringElements.size());
    for (int i = myDestructuringElements.size() - 1; i >= 0; i--) {
      PsiElement destructuringElement = myDestructuringElements.get(i);
      if (destructuringElement instanceof JSDestructuringProperty destructuringProperty) {
        if (destructuringProperty.isRest()) {
          if (!(destructuringProperty.getParent() instanceof JSDestructuringObject objectPattern)) {
            Logger.getInstance(JSDestructuringContext.class)
              .error("Unexpected rest destructuring property parent " + destructuringProperty.getParent());
            return null;
          }
          // Collects the names of the sibling properties that the rest property will exclude. The
          // rest sibling maps to null, so the set can hold null; createRestPropertyType drops it.
          Set<String> existingNames = ContainerUtil.map2Set(objectPattern.getProperties(), p -> {
            return !p.isRest() ? p.getName() : null;
          });
          result.add(new JSDestructuringContextRestProperty(existingNames));
        }
        else {
          String name = destructuringProperty.getName();
          if (name == null) {
            return null;
          }
          result.add(new JSDestructuringContextProperty(name));
        }
      }
      else {
        PsiElement parent = destructuringElement.getParent();
        if (!(parent instanceof JSDestructuringArray destructuringArray)) {
          Logger.getInstance(JSDestructuringContext.class)
            .error("Unexpected destructuring element parent " + (parent == null ? null : parent.getClass().getSimpleName()));
          return null;
        }
        // The index counts rest elements as well. For `[x, y]` walked from `y` the step is index
        // 1.
        int childIndex = ArrayUtil.indexOf(destructuringArray.getElementsWithRest(), destructuringElement);
        if (childIndex == -1) {
          Logger.getInstance(JSDestructuringContext.class).error("Can't find destructuring array child");
          return null;
        }
        result.add(new JSDestructuringContextIndexedAccess(childIndex));
      }
    }
    return result;
  }

  private @NotNull Pair<@Nullable JSType, JSRecordType.@Nullable PropertySignature> doApplyToType(@Nullable JSType type) {
    List<JSDestructuringContextElement> destructuringContextElements = getDestructuringContextElements();
    if (destructuringContextElements == null) {
      return Pair.empty();
    }
    int size = destructuringContextElements.size();
    if (size != myDestructuringElements.size()) {
      return Pair.empty();
    }

    // Steps are applied outer to inner. Index size - i - 1 maps step i back to its PSI element in
    // the innermost-first list; with three steps, step 0 uses element 2.
    for (int i = 0; i < size; i++) {
      if (type == null) {
        return Pair.empty();
      }
      JSDestructuringContextElement destructuringContextElement = destructuringContextElements.get(i);
      if (destructuringContextElement instanceof JSDestructuringContextRestProperty destructuringContextRestProperty) {
        type = createRestPropertyType(type, myDestructuringElements.get(size - i - 1), destructuringContextRestProperty.getExcludedNames());
      }
      else if (destructuringContextElement instanceof JSDestructuringContextProperty destructuringContextProperty) {
        String name = destructuringContextProperty.getName();
        // For a record, a found property narrows to its declared type. With no such property and
        // no indexers, the type becomes null and the next iteration returns empty. With indexers,
        // the lookup is deferred.
        if (type instanceof JSRecordType) {
          JSRecordType.PropertySignature signature = ((JSRecordType)type).findPropertySignature(name);
          if (signature != null) {
            type = signature.getJSType();
            if (i == size - 1) {
              // Only the final step returns its signature, so the caller can read whether the
              // property is optional.
              return Pair.create(type, signature);
            }
          }
          else if (!((JSRecordType)type).hasIndexers()) {
            type = null;
          }
          else {
            type = new JSQualifiedReferenceType(name, type, type.getSource());
          }
        }
        else {
          // Types that are not records get a deferred reference type that is resolved by name
          // later.
          type = new JSQualifiedReferenceType(name, type, type.getSource());
        }
      }
      else if (destructuringContextElement instanceof JSDestructuringContextIndexedAccess destructuringContextIndexedAccess) {
        // The source points at the array child, so the element access type is tied to that
        // position in the pattern.
        JSTypeSource typeSource = JSTypeSourceFactory.createTypeSource(myDestructuringElements.get(size - i - 1), true);
        type = new JSNumericIndexerAccessType(destructuringContextIndexedAccess.getIndex(), type, typeSource);
      }
    }
    // Reached when the last step was not a found property, so no signature is reported.
    return Pair.create(type, null);
  }

  /**
   * For `{a, ...rest}` over a record `{a, b}` the result is the record `{b}`. Over any other type
   * `T` it is the generic `Omit<T, "a">`.
   */
  private static @NotNull JSType createRestPropertyType(@NotNull JSType type,
                                                        @NotNull PsiElement property,
                                                        @NotNull Set<String> existingNames) {
    JSTypeSource jsTypeSource = JSTypeSourceFactory.copyTypeSource(type.getSource(), property);
    if (type instanceof JSRecordType) {
      // Keeps only property signatures whose names are not taken by siblings. Members of other
      // kinds, such as indexers, are dropped as well.
      List<JSRecordType.TypeMember> typeMembers = ContainerUtil.filter(((JSRecordType)type).getTypeMembers(), typeMember -> {
        return typeMember instanceof JSRecordType.PropertySignature &&
               !existingNames.contains(((JSRecordType.PropertySignature)typeMember).getMemberName());
      });
      return new JSRecordTypeImpl(jsTypeSource, typeMembers);
    }

    // Null names, from the rest sibling or from unnamed properties, are skipped.
    List<@NotNull PropertySignatureImpl> members = ContainerUtil.mapNotNull(existingNames, name -> {
      return name != null ? new PropertySignatureImpl(name, null, false, false) : null;
    });
    // The key type of each excluded name becomes one member of the union passed as Omit's second
    // argument.
    List<@NotNull JSType> types = ContainerUtil.mapNotNull(members, PropertySignatureCommonImpl::getKeyType);
    JSType existingPropsType = JSCompositeTypeFactory.createUnionType(jsTypeSource, types);
    JSType excludeNamedType = JSNamedTypeFactory.createType("Omit", jsTypeSource, JSTypeContext.INSTANCE);
    return new JSGenericTypeImpl(jsTypeSource, excludeNamedType, Arrays.asList(type, existingPropsType));
  }
}
