/*
 * Represents a structural object type as an immutable list of members, plus lookup tables split
 * out at construction: call signatures, index signatures, public properties by name, private-named
 * properties by name and depth, and computed members. The public constructor does the split and
 * computes the weak flag. The protected constructor takes prepared tables, so createInstance can
 * reuse them when only the source changes. Serialization writes only the member list, and reading
 * rebuilds the tables through the public constructor. Assignability checks properties, then call
 * signatures, then indexers; a per-context set of pairs under comparison stops endless recursion
 * on self-referential records.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A record built from its members: properties by name, private names by name and depth, computed members, call and
 * index signatures.
 */
public class JSRecordTypeImpl extends JSTypeBaseImpl implements JSRecordType {
  /**
   * Key under which the ProcessingContext holds the set of record pairs currently being compared
   * for assignability.
   */
  private static final Key<Set<Pair<JSType, JSType>>> COMPARED_RECORDS = Key.create("js.record.compared.pairs");

  /**
   * All members in declaration order; text building, equivalence, hashing, serialization and
   * visiting use this list, and the tables below are derived from it.
   */
  protected final @NotNull List<TypeMember> myAllTypeMembers;
  protected final @NotNull List<CallSignature> myCallSignatures;
  protected final @NotNull List<IndexSignature> myIndexSignatures;
  protected final @NotNull Map<String, PropertySignature> myProperties;
  /**
   * Private-named properties keyed by name and depth, so the same private name at two depths is
   * kept apart.
   */
  protected final @NotNull Map<String, PropertySignature> myPrivateProperties;
  /**
   * Computed members also go into one of the two maps; this list only tracks them separately.
   */
  protected final @NotNull List<PropertySignature> myComputedProperties;
  /**
   * True when the record has at least one public property, all public properties are optional, and
   * it has no call or index signatures.
   */
  protected final boolean myIsWeakType;

  public JSRecordTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends TypeMember> typeMembers) {
    super(source);
    // List.copyOf makes an immutable copy, so later changes to the caller's list do not reach the
    // type.
    myAllTypeMembers = List.copyOf(typeMembers);
    List<CallSignature> callSignatures = new ArrayList<>();
    List<IndexSignature> indexSignatures = new ArrayList<>();
    Map<String, PropertySignature> properties = new LinkedHashMap<>();
    Map<String, PropertySignature> privateProperties = new LinkedHashMap<>();
    List<PropertySignature> computedProperties = new ArrayList<>();
    for (TypeMember member : myAllTypeMembers) {
      if (member instanceof CallSignature) {
        callSignatures.add((CallSignature)member);
      }
      else if (member instanceof IndexSignature) {
        indexSignatures.add((IndexSignature)member);
      }
      else if (member instanceof PropertySignature property) {
        if (property instanceof ComputedMember) {
          computedProperties.add(property);
        }
        if (property.isPrivateName()) {
          // putIfAbsent keeps the first declaration of a key; later duplicates stay in
          // myAllTypeMembers but lookups do not find them.
          privateProperties.putIfAbsent(privateKey(property.getMemberName(), property.getPrivateNameDepth()), property);
        }
        else {
          properties.putIfAbsent(property.getMemberName(), property);
        }
      }
    }
    myCallSignatures = callSignatures;
    myIndexSignatures = indexSignatures;
    myProperties = properties;
    myPrivateProperties = privateProperties;
    myComputedProperties = computedProperties;
    // For example, { a?: number } is weak, { a?: number; b: string } is not, and {} is not because
    // it has no properties.
    myIsWeakType = !properties.isEmpty() && callSignatures.isEmpty() && indexSignatures.isEmpty() &&
                   properties.values().stream().allMatch(PropertySignature::isOptional);
  }

  protected JSRecordTypeImpl(@NotNull JSTypeSource source,
                             @NotNull List<TypeMember> allTypeMembers,
                             @NotNull List<CallSignature> callSignatures,
                             @NotNull List<IndexSignature> indexSignatures,
                             @NotNull Map<String, PropertySignature> properties,
                             @NotNull Map<String, PropertySignature> privateProperties,
                             @NotNull List<PropertySignature> computedProperties,
                             boolean isWeakType) {
    super(source);
    // The tables are taken as given, so callers must pass tables that match the member list.
    myAllTypeMembers = allTypeMembers;
    myCallSignatures = callSignatures;
    myIndexSignatures = indexSignatures;
    myProperties = properties;
    myPrivateProperties = privateProperties;
    myComputedProperties = computedProperties;
    myIsWeakType = isWeakType;
  }

  public JSRecordTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    // Members read from the stream are split through the public constructor, so only the member
    // list needs to be serialized.
    this(source, JSTypeSerializer.TYPE_MEMBERS_SERIALIZER.read(source, inputStream));
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_MEMBERS_SERIALIZER.write(myAllTypeMembers, outputStream);
  }

  private static @NotNull String privateKey(@NotNull String name, int depth) {
    // For example, name x at depth 2 gives the key x~2.
    return name + "~" + depth;
  }

  /**
   * A record of the given members, of this class where the class keeps more than the members.
   *
   * @param membersChanged  whether {@code newMembers} differ from this record's members
   * @param strictnessOnly  whether only the strictness of the members changed
   */
  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source, @NotNull List<TypeMember> newMembers,
                                                     boolean membersChanged, boolean strictnessOnly) {
    // When the members are unchanged, the existing tables are reused and only the source is new.
    if (!membersChanged) {
      return new JSRecordTypeImpl(source, myAllTypeMembers, myCallSignatures, myIndexSignatures, myProperties,
                                  myPrivateProperties, myComputedProperties, myIsWeakType);
    }
    return new JSRecordTypeImpl(source, newMembers);
  }

  // ---- members

  @Override
  public @NotNull List<TypeMember> getTypeMembers() {
    return myAllTypeMembers;
  }

  @Override
  public boolean hasProperty(@NotNull String name) {
    return myProperties.containsKey(name);
  }

  @Override
  public @Nullable PropertySignature findPropertySignature(@NotNull String name) {
    return myProperties.get(name);
  }

  @Override
  public @Nullable PropertySignature findPrivatePropertySignature(@NotNull String name, int depth) {
    return myPrivateProperties.get(privateKey(name, depth));
  }

  @Override
  public @Nullable IndexSignature findIndexer(@NotNull IndexSignatureKind kind) {
    // STRING looks for a string-typed parameter; any other kind looks for a number-typed one.
    return findIndexer(kind == IndexSignatureKind.STRING ? JSStringType.class : JSNumberType.class);
  }

  @Override
  public @Nullable IndexSignature findIndexer(@NotNull Class<? extends JSType> parameterTypeClass) {
    for (IndexSignature signature : myIndexSignatures) {
      // The first match in declaration order wins.
      if (parameterTypeClass.isInstance(signature.getMemberParameterType())) return signature;
    }
    return null;
  }

  @Override
  public @NotNull List<IndexSignature> getIndexSignatures() {
    return myIndexSignatures;
  }

  @Override
  public @NotNull List<CallSignature> getCallSignatures() {
    return myCallSignatures;
  }

  @Override
  public @NotNull Set<String> getPropertyNames() {
    // Public names only; private-named properties are not included.
    return Collections.unmodifiableSet(myProperties.keySet());
  }

  @Override
  public @NotNull Collection<PropertySignature> getProperties() {
    // Without private names, the map's values are returned read-only; otherwise a new list is
    // built with the public properties first and then the private ones.
    if (myPrivateProperties.isEmpty()) return Collections.unmodifiableCollection(myProperties.values());
    List<PropertySignature> all = new ArrayList<>(myProperties.values());
    all.addAll(myPrivateProperties.values());
    return all;
  }

  @Override
  public boolean hasMembers() {
    return !myAllTypeMembers.isEmpty();
  }

  @Override
  public boolean hasProperties() {
    // Counts private-named properties too, unlike hasProperty and getPropertyNames.
    return !myProperties.isEmpty() || !myPrivateProperties.isEmpty();
  }

  @Override
  public boolean hasIndexers() {
    return !myIndexSignatures.isEmpty();
  }

  @Override
  public boolean isWeak() {
    return myIsWeakType;
  }

  // ---- JSTypeBaseImpl

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("{");
    boolean first = true;
    for (TypeMember member : myAllTypeMembers) {
      // Members are separated by "; " in CODE format and by ", " otherwise, so the same record
      // prints as { a: number; b: string } or { a: number, b: string }.
      if (!first) builder.append(format == TypeTextFormat.CODE ? "; " : ", ");
      first = false;
      member.appendMemberPresentation(format, builder, ": ", '"');
    }
    builder.append("}");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Only the source changes, so createInstance reuses all the tables.
    return createInstance(source, myAllTypeMembers, false, false);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    List<TypeMember> newMembers = new ArrayList<>(myAllTypeMembers.size());
    boolean changed = false;
    for (TypeMember member : myAllTypeMembers) {
      TypeMember newMember = member.copyTypeHierarchy(childTransform);
      // Change is detected by identity, so a member that returns itself counts as unchanged.
      changed |= newMember != member;
      newMembers.add(newMember);
    }
    // If nothing changed, this instance is kept when the source is also the same; otherwise the
    // record is copied with the new source.
    if (!changed) return newSource == getSource() ? this : copyWithNewSource(newSource);
    // Changed members rebuild every table through createInstance.
    return createInstance(newSource, newMembers, true, false);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Compares member by member in order, so the same members listed in a different order are not
    // equivalent.
    List<TypeMember> other = ((JSRecordType)type).getTypeMembers();
    if (other.size() != myAllTypeMembers.size()) return false;
    for (int i = 0; i < myAllTypeMembers.size(); i++) {
      if (!myAllTypeMembers.get(i).isEquivalentTo(other.get(i), context, allowResolve)) return false;
    }
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    int hash = 0;
    for (TypeMember member : myAllTypeMembers) {
      // An order-sensitive hash with base 31, in line with the ordered equivalence check.
      hash = 31 * hash + member.getMemberHashCode();
    }
    return hash;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (TypeMember member : myAllTypeMembers) {
      member.acceptChildren(visitor);
    }
  }

  /**
   * Structural assignability: every required property of this record must be present in the other one with an
   * assignable type, the other one must be callable if this one is, and its properties must fit this record's
   * index signatures.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // A type that is not a record is viewed as one through asRecordType.
    JSRecordType other = elementType instanceof JSRecordType ? (JSRecordType)elementType : elementType.asRecordType();
    // If that view is a JSNotARecordType, only a record with no members, such as {}, accepts the
    // type.
    if (other instanceof JSNotARecordType) return !hasMembers();

    // The set lives in the ProcessingContext, so nested checks that use the same context share it.
    Set<Pair<JSType, JSType>> compared = processingContext.get(COMPARED_RECORDS);
    if (compared == null) {
      compared = new HashSet<>();
      processingContext.put(COMPARED_RECORDS, compared);
    }
    Pair<JSType, JSType> pair = Pair.create(this, other);
    // a pair met again while it is being compared is assumed to fit, as recursive types do
    if (!compared.add(pair)) return true;
    // The finally block removes the pair, so the pair only counts as in progress during this call,
    // and a later separate comparison of the same pair runs in full.
    try {
      for (PropertySignature property : myProperties.values()) {
        PropertySignature otherProperty = other.findPropertySignature(property.getMemberName());
        if (otherProperty == null) {
          // A missing optional property is accepted; a missing required one can still be covered
          // by the other record's string indexer, so { a: string } accepts { [k: string]: string
          // }.
          if (property.isOptional()) continue;
          IndexSignature indexer = other.findIndexer(IndexSignatureKind.STRING);
          if (indexer == null) return false;
          JSType propertyType = property.getJSType();
          if (propertyType != null && !propertyType.isDirectlyAssignableType(indexer.getMemberType(), processingContext)) return false;
          continue;
        }
        JSType type = property.getJSType();
        JSType otherType = otherProperty.getJSType();
        // If either side has no type, the property is not checked any further and counts as
        // fitting.
        if (type != null && otherType != null && !type.isDirectlyAssignableType(otherType, processingContext)) return false;
      }
      if (!myCallSignatures.isEmpty()) {
        List<CallSignature> otherSignatures = other.getCallSignatures();
        for (CallSignature signature : myCallSignatures) {
          boolean found = false;
          for (CallSignature otherSignature : otherSignatures) {
            // Each call signature here needs a signature in the other record with the same hasNew
            // flag and a fitting function type, so a construct signature is never met by a plain
            // call signature.
            if (otherSignature.hasNew() == signature.hasNew() &&
                signature.getFunctionType().isDirectlyAssignableType(otherSignature.getFunctionType(), processingContext)) {
              found = true;
              break;
            }
          }
          if (!found) return false;
        }
      }
      for (IndexSignature indexer : myIndexSignatures) {
        // Every property of the other record that the indexer covers must fit the indexer's value
        // type; for [k: number]: string, a property named 1 of type number fails.
        for (PropertySignature otherProperty : other.getProperties()) {
          if (!isPropNameApplicableToIndexSignature(otherProperty.getMemberName(), indexer)) continue;
          JSType otherType = otherProperty.getJSType();
          if (otherType != null && !indexer.getMemberType().isDirectlyAssignableType(otherType, processingContext)) return false;
        }
      }
      return true;
    }
    finally {
      compared.remove(pair);
    }
  }

  // ---- helpers

  /**
   * Member sources hold no types, so a transformation keeps them.
   */
  public static @NotNull MemberSource getUpdatedTypeMemberSource(@NotNull MemberSource source,
                                                                 @NotNull Function<? super JSType, ? extends JSType> childTransform) {
    return source;
  }

  /**
   * Whether a property of the given name falls under the index signature: every name under a string one, numeric
   * names under a number one.
   */
  public static boolean isPropNameApplicableToIndexSignature(@NotNull String name, @NotNull IndexSignature signature) {
    JSType parameterType = signature.getMemberParameterType();
    if (parameterType instanceof JSStringType) return true;
    if (parameterType instanceof JSNumberType) {
      try {
        // Any name that Double.parseDouble accepts counts as numeric, so 1, 1.5 and 1e3 fall under
        // a number indexer while foo does not.
        Double.parseDouble(name);
        return true;
      }
      catch (NumberFormatException e) {
        return false;
      }
    }
    // An indexer with any other parameter type covers no names here.
    return false;
  }

  /**
   * The index signature an access with a key of the given type uses: a number key falls back to the string
   * signature.
   */
  public static @Nullable IndexSignature findApplicableIndexer(@NotNull JSRecordType recordType, @NotNull JSType parameterType) {
    // A number key prefers a number indexer and falls back to the string one, so obj[0] on { [k:
    // string]: T } uses the string indexer.
    if (parameterType instanceof JSNumberType) {
      IndexSignature numberIndexer = recordType.findIndexer(IndexSignatureKind.NUMBER);
      if (numberIndexer != null) return numberIndexer;
      return recordType.findIndexer(IndexSignatureKind.STRING);
    }
    // A string key uses only a string indexer, never a number one.
    if (parameterType instanceof JSStringType) {
      return recordType.findIndexer(IndexSignatureKind.STRING);
    }
    // Any other key type takes the first indexer whose parameter type accepts the key, checked
    // without a ProcessingContext.
    for (IndexSignature signature : recordType.getIndexSignatures()) {
      if (signature.getMemberParameterType().isDirectlyAssignableType(parameterType, null)) return signature;
    }
    return null;
  }

  /**
   * Whether the record stands for a plain object type, such as an object literal or a type literal, rather than an
   * instance of a class or interface.
   */
  public static boolean isObjectType(@NotNull JSRecordType type) {
    // Anything whose source element is not a JSClass counts as an object type, including a record
    // with no source element.
    return !(type.getSourceElement() instanceof JSClass);
  }
}
