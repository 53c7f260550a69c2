/*
 * Models a TypeScript mapped type and evaluates it, once its keys are concrete, into a record,
 * tuple or array. substituteImpl substitutes the constraint; if it is still keyof or a generic
 * parameter, the type stays unevaluated. Otherwise each key is bound to the key parameter through
 * applyKey, which yields one property or index signature per key. When the constraint was keyof T,
 * T's record supplies optional and readonly defaults, and a tuple or array T maps element by
 * element. Serialization, copying, equivalence, hashing and visiting all cover the same eight
 * fields, in one fixed order.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptMergedTypeImplicitElementImpl;
import com.intellij.lang.javascript.psi.resolve.generic.JSTypeSubstitutorImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A mapped type {@code {readonly [K in C as N]?: R}}: one property for each key of C, named N and typed R with K
 * standing for the key. When C is {@code keyof T} the properties keep the modifiers they have in T.
 */
public final class TypeScriptMappedJSTypeImpl extends JSTypeBaseImpl implements JSEvaluableType, JSTypeWithGenericParameters {
  /**
   * Plus flags force the modifier on each property; the minus flags below remove the modifier
   * inherited from the source property.
   */
  private final boolean myReadonly;
  private final boolean myOptional;
  private final boolean myMinusReadonly;
  private final boolean myMinusOptional;
  /**
   * Id of the key parameter that applyKey binds to each key in turn.
   */
  private final @NotNull JSTypeGenericId myId;
  private final @NotNull JSType myConstraintType;
  private final @NotNull JSType myResultType;
  /**
   * The "as" clause that renames each key; null when there is none.
   */
  private final @Nullable JSType myNameType;

  public TypeScriptMappedJSTypeImpl(@NotNull JSTypeSource source,
                                    boolean isReadonly, boolean isOptional, boolean isMinusReadonly, boolean isMinusOptional,
                                    @NotNull JSTypeGenericId id, @NotNull JSType constraintType, @NotNull JSType resultType,
                                    @Nullable JSType nameType) {
    super(source);
    myReadonly = isReadonly;
    myOptional = isOptional;
    myMinusReadonly = isMinusReadonly;
    myMinusOptional = isMinusOptional;
    myId = id;
    myConstraintType = constraintType;
    myResultType = resultType;
    myNameType = nameType;
  }

  /**
   * Reads four booleans, the key id, constraint, result and nullable name type, in the same order
   * serialize writes them.
   */
  TypeScriptMappedJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myReadonly = JSTypeSerializer.readBoolean(inputStream);
    myOptional = JSTypeSerializer.readBoolean(inputStream);
    myMinusReadonly = JSTypeSerializer.readBoolean(inputStream);
    myMinusOptional = JSTypeSerializer.readBoolean(inputStream);
    myId = JSTypeSerializer.readGenericId(inputStream);
    myConstraintType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myResultType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myNameType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.writeBoolean(myReadonly, outputStream);
    JSTypeSerializer.writeBoolean(myOptional, outputStream);
    JSTypeSerializer.writeBoolean(myMinusReadonly, outputStream);
    JSTypeSerializer.writeBoolean(myMinusOptional, outputStream);
    JSTypeSerializer.writeGenericId(myId, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myConstraintType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myResultType, outputStream);
    JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.write(myNameType, outputStream);
  }

  /**
   * Keeps the modifier flags and key id, so only the source and the three types can differ.
   */
  private @NotNull TypeScriptMappedJSTypeImpl copy(@NotNull JSTypeSource source, @NotNull JSType constraint, @NotNull JSType result,
                                                   @Nullable JSType name) {
    return new TypeScriptMappedJSTypeImpl(source, myReadonly, myOptional, myMinusReadonly, myMinusOptional, myId, constraint, result, name);
  }

  @Override
  public Set<JSTypeGenericId> getGenericIds() {
    return Set.of(myId);
  }

  public @NotNull JSType getConstraintType() {
    return myConstraintType;
  }

  public @NotNull JSType getResultType() {
    return myResultType;
  }

  /**
   * The record of the mapped type, once its keys are known; this type itself while they depend on generic parameters.
   */
  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Taken from the unsubstituted constraint, because substitution can turn keyof T into a union
    // of literals and lose T.
    JSType homomorphicSource = myConstraintType instanceof JSKeyofType ? ((JSKeyofType)myConstraintType).getType() : null;
    JSType constraint = context.substituteNested(myConstraintType);
    // A null from substitution is treated as no change.
    if (constraint == null) constraint = myConstraintType;
    // Keys are still unknown here, so the type stays unevaluated and is returned unchanged.
    if (constraint instanceof JSKeyofType || constraint instanceof JSGenericParameterType) return this;

    JSRecordType sourceRecord = null;
    if (homomorphicSource != null) {
      JSType substitutedSource = JSTypeUtils.unwrapType(context.substituteNested(homomorphicSource));
      // over a tuple or an array, each element is mapped, keyed by its index, into a tuple or an array
      if (substitutedSource instanceof JSTupleType tuple) {
        List<JSType> elements = new ArrayList<>();
        for (int i = 0; i < tuple.getTypes().size(); i++) {
          elements.add(applyKey(myResultType, new JSNumberLiteralTypeImpl(i, false, getSource(), String.valueOf(i)), context));
        }
        return JSCompositeTypeFactory.createTupleType(getSource(), elements, tuple.getNames(), true, tuple.getFirstOptional(),
                                                      myReadonly || !myMinusReadonly && tuple.isReadonly());
      }
      if (substitutedSource instanceof JSArrayType) {
        // An array maps once, with the key being number.
        return new JSArrayTypeImpl(applyKey(myResultType, JSNamedTypeFactory.createNumberPrimitiveType(getSource()), context), getSource());
      }
      // Falls back to the unsubstituted source when substitution gave null.
      sourceRecord = (substitutedSource != null ? substitutedSource : homomorphicSource).asRecordType();
    }

    // A union gives one key per member; any other type is a single key.
    List<JSType> keys = constraint instanceof JSUnionType ? ((JSUnionType)constraint).getTypes() : List.of(constraint);
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (JSType key : keys) {
      // A never key gives no member, so mapping over never yields an empty record.
      if (key instanceof TypeScriptNeverType) continue;
      JSType valueType = applyKey(myResultType, key, context);
      // A non-literal string or number key becomes an index signature rather than a named
      // property.
      if (key instanceof JSStringType && !(key instanceof JSLiteralType) || key instanceof JSNumberType && !(key instanceof JSLiteralType)) {
        members.add(new IndexSignatureImpl(key, valueType, JSRecordMemberSourceFactory.createSource(getSourceElement()), false));
        continue;
      }
      if (!(key instanceof JSPrimitiveLiteralType<?>)) {
        // Any other non-literal key is skipped, unless it still holds a foreign generic parameter;
        // then the whole type stays unevaluated.
        if (JSTypeUtils.hasForeignGenericParameter(key)) return this;
        continue;
      }
      String name = ((JSPrimitiveLiteralType<?>)key).getLiteral().toString();
      // Number literals take their name from getValueAsString instead of the literal's toString.
      if (key instanceof JSNumberLiteralTypeImpl) name = ((JSNumberLiteralTypeImpl)key).getValueAsString();
      // The original key name is kept for the source-property lookup, since "as" may rename the
      // property. With key "a" renamed to "getA", the property is named getA but takes its
      // modifiers from a.
      String keyName = name;
      if (myNameType != null) {
        JSType nameType = applyKey(myNameType, key, context);
        if (nameType instanceof TypeScriptNeverType) continue;
        // A never or non-literal result of the "as" clause drops the member.
        if (!(nameType instanceof JSPrimitiveLiteralType<?>)) continue;
        name = ((JSPrimitiveLiteralType<?>)nameType).getLiteral().toString();
      }
      JSRecordType.PropertySignature sourceProperty = sourceRecord != null ? sourceRecord.findPropertySignature(keyName) : null;
      // With the optional flag set the property is always optional. Otherwise it is optional only
      // if -? is absent and the source property is optional. So an optional source property under
      // -? gives a required property.
      boolean optional = myOptional || !myMinusOptional && sourceProperty != null && sourceProperty.isOptional();
      boolean readonly = myReadonly || !myMinusReadonly && sourceProperty != null && sourceProperty.isConst();
      // the member is an element of its own, with the mapped type, over the property it maps or the mapped type
      PsiElement provider = sourceProperty != null ? sourceProperty.getMemberSource().getSingleElement() : getSourceElement();
      // Without a provider element the member gets an empty source.
      JSRecordType.MemberSource memberSource = provider == null ? JSRecordMemberSourceFactory.createEmptySource() : JSRecordMemberSourceFactory.createSource(
        List.of(new TypeScriptMergedTypeImplicitElementImpl(name, valueType, provider, readonly, optional, false, JSRecordType.MemberSourceKind.Mapped)),
        JSRecordType.MemberSourceKind.Mapped, false);
      members.add(new PropertySignatureImpl(name, valueType, optional, readonly, memberSource));
    }
    // Members appear in key order; keys that were skipped leave no gap.
    return new JSRecordTypeImpl(getSource(), members);
  }

  private @NotNull JSType applyKey(@NotNull JSType type, @NotNull JSType key, @NotNull JSTypeSubstitutionContext context) {
    // Binds only the key parameter, then runs the outer substitution; a null from the outer step
    // keeps the bound result.
    LinkedHashMap<JSTypeGenericId, JSType> arguments = new LinkedHashMap<>();
    arguments.put(myId, key);
    JSType applied = JSTypeUtils.applyGenericArguments(type, new JSTypeSubstitutorImpl(arguments));
    JSType substituted = context.substituteNested(applied);
    return substituted != null ? substituted : applied;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("{");
    // When both are set, the minus modifier is printed and the plus one is not.
    if (myMinusReadonly) builder.append("-readonly ");
    else if (myReadonly) builder.append("readonly ");
    builder.append("[").append(myId.getName()).append(" in ");
    myConstraintType.buildTypeText(format, builder);
    if (myNameType != null) {
      builder.append(" as ");
      myNameType.buildTypeText(format, builder);
    }
    builder.append("]");
    if (myMinusOptional) builder.append("-?");
    else if (myOptional) builder.append("?");
    builder.append(": ");
    myResultType.buildTypeText(format, builder);
    builder.append("}");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return copy(source, myConstraintType, myResultType, myNameType);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType constraint = myConstraintType.transformTypeHierarchy(childTransform);
    JSType result = myResultType.transformTypeHierarchy(childTransform);
    JSType name = JSTypeUtils.transformTypeHierarchySafe(myNameType, childTransform);
    // Identity checks on all three types and the source; if nothing changed, the same instance is
    // returned.
    if (constraint == myConstraintType && result == myResultType && name == myNameType && newSource == getSource()) return this;
    return copy(newSource, constraint, result, name);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    TypeScriptMappedJSTypeImpl other = (TypeScriptMappedJSTypeImpl)type;
    return myReadonly == other.myReadonly && myOptional == other.myOptional &&
           myMinusReadonly == other.myMinusReadonly && myMinusOptional == other.myMinusOptional &&
           myId.equals(other.myId) &&
           myConstraintType.isEquivalentTo(other.myConstraintType, context, allowResolve) &&
           myResultType.isEquivalentTo(other.myResultType, context, allowResolve) &&
           JSType.isEquivalentToSafe(myNameType, other.myNameType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Hashes the same eight fields that the equivalence check compares.
    return Objects.hash(myReadonly, myOptional, myMinusReadonly, myMinusOptional, myId, myConstraintType, myResultType, myNameType);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // When substitution gives something other than a record, such as a tuple, an array or this
    // type left unevaluated, no record is available.
    JSType substituted = substitute();
    return substituted instanceof JSRecordType ? (JSRecordType)substituted : new JSNotARecordType(getSource());
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // Visits the constraint, then the result, then the name type when present.
    myConstraintType.accept(visitor);
    myResultType.accept(visitor);
    if (myNameType != null) myNameType.accept(visitor);
  }
}
