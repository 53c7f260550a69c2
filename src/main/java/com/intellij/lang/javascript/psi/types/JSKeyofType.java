/*
 * Models keyof applied to an operand type and turns it into a concrete union of keys once
 * substitution makes the operand known. substituteImpl substitutes the operand first. If the
 * operand is still a generic parameter, or carries foreign generic parameters, the keyof stays
 * deferred. Otherwise substituteImpl calls getKeys, which unions the key types of the properties
 * and index signatures in the operand's record view. Text building, copying, equivalence and
 * hashing all go through the operand. Assignability substitutes first, so a resolved key union is
 * compared rather than the deferred form.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The type {@code keyof T}: the union of the keys of T, known once T is substituted.
 */
public final class JSKeyofType extends JSTypeBaseImpl implements JSEvaluableType {
  private final @NotNull JSType myType;

  public JSKeyofType(@NotNull JSType type, @NotNull JSTypeSource source) {
    super(source);
    myType = type;
  }

  public @NotNull JSType getType() {
    return myType;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // When the context has no replacement, it returns null and the original operand is kept.
    JSType type = context.substituteNested(myType);
    if (type == null) type = myType;
    // The keys of a still-generic operand cannot be listed yet, so the keyof stays deferred; an
    // unchanged operand yields this very instance.
    if (type instanceof JSGenericParameterType || JSTypeUtils.hasForeignGenericParameter(type)) {
      return type == myType ? this : new JSKeyofType(type, getSource());
    }
    return getKeys(type, getSource());
  }

  /**
   * The union of the keys of the type: its property names, and string or number for its index signatures.
   */
  public static @NotNull JSType getKeys(@NotNull JSType type, @NotNull JSTypeSource source) {
    // An any operand has no known members, so its keys are everything a property key can be:
    // string, number and symbol.
    if (JSTypeUtils.isAnyType(type)) {
      return JSCompositeTypeFactory.createUnionType(source, JSNamedTypeFactory.createStringPrimitiveType(source),
                                                    JSNamedTypeFactory.createNumberPrimitiveType(source),
                                                    JSNamedTypeFactory.createSymbolPrimitiveType(source));
    }
    JSRecordType record = type.asRecordType();
    List<JSType> keys = new ArrayList<>();
    for (JSRecordType.PropertySignature property : record.getProperties()) {
      // Private-named properties are left out of the key union.
      if (property.isPrivateName()) continue;
      JSType keyType = property.getKeyType();
      // A property without an explicit key type gets one built from its name and this record, so
      // for { a: 1 } the union gains a key type for a.
      keys.add(keyType != null ? keyType : JSTypeKeyTypeImpl.createKeyType(property.getMemberName(), List.of(record), source));
    }
    for (JSRecordType.IndexSignature indexer : record.getIndexSignatures()) {
      JSType parameterType = indexer.getMemberParameterType();
      // A string index signature contributes both string and number, so { [k: string]: T } gives
      // string | number, while a number index signature adds only number.
      if (parameterType instanceof JSStringType) {
        keys.add(JSNamedTypeFactory.createStringPrimitiveType(source));
        keys.add(JSNamedTypeFactory.createNumberPrimitiveType(source));
      }
      else if (parameterType instanceof JSNumberType) {
        keys.add(JSNamedTypeFactory.createNumberPrimitiveType(source));
      }
      else {
        // An indexer with any other parameter type adds that type unchanged.
        keys.add(parameterType);
      }
    }
    // Keys are combined in order: properties first, then indexers.
    return JSCompositeTypeFactory.createUnionType(source, keys);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("keyof ");
    // Parentheses keep a compound operand bound to keyof in the written text, where
    // isNeedWrapTypeForSerialization asks for them, for example keyof (A | B).
    boolean wrap = JSTypeUtils.isNeedWrapTypeForSerialization(myType);
    if (wrap) builder.append("(");
    myType.buildTypeText(format, builder);
    if (wrap) builder.append(")");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSKeyofType(myType, source);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType type = myType.transformTypeHierarchy(childTransform);
    // Returns this when neither the operand nor the source changed, so an untouched hierarchy is
    // not copied.
    return type == myType && newSource == getSource() ? this : new JSKeyofType(type, newSource);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // This is called with another JSKeyofType, so the cast holds; two keyof types are equivalent
    // exactly when their operands are.
    return myType.isEquivalentTo(((JSKeyofType)type).myType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes only the operand, in line with equivalence, which compares only the operand.
    return myType.hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // If substitution resolves the keyof to another type, such as a key union, assignability is
    // checked against that; an unresolved keyof falls back to the base check.
    JSType substituted = substitute(processingContext);
    if (substituted != this) return substituted.isDirectlyAssignableType(elementType, processingContext);
    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // The operand is the only child type, so visiting children means visiting it.
    myType.accept(visitor);
  }
}
