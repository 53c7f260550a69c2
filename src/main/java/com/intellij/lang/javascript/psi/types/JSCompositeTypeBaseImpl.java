/*
 * Holds the member list that unions and intersections share, and implements their text, copying,
 * equivalence, hashing, visiting and substitution over it. Members are fixed at construction,
 * either copied from a collection or read back from serialized text. Subclasses decide through
 * createType how a changed member list becomes a new type. Transformation and substitution walk
 * the members, and when none changes they return this instance or a copy with the same members, so
 * unchanged hierarchies keep their identity. The static helpers give other type code views of any
 * union or intersection.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of unions and intersections: a list of member types, compared as a set.
 */
public abstract class JSCompositeTypeBaseImpl extends JSTypeBaseImpl implements JSUnionOrIntersectionType {
  /**
   * Immutable, and independent of the caller's collection, so later changes to that collection
   * don't reach this type.
   */
  private final @NotNull List<JSType> myTypes;
  /**
   * Starts empty on every instance and is neither serialized nor carried into copies, so each
   * rebuilt composite records its optimizations again.
   */
  private final @NotNull Set<OptimizedKind> myResolvedOptimized = EnumSet.noneOf(OptimizedKind.class);

  /**
   * List.copyOf throws on null elements, so every member passed here must be present.
   */
  protected JSCompositeTypeBaseImpl(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> types) {
    super(source);
    myTypes = List.copyOf(types);
  }

  protected JSCompositeTypeBaseImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    List<JSType> types = new ArrayList<>();
    for (JSType type : JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream)) {
      // Null entries from the serializer are dropped here because List.copyOf below would reject
      // them.
      if (type != null) types.add(type);
    }
    myTypes = List.copyOf(types);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPES_SERIALIZER.write(new ArrayList<>(myTypes), outputStream);
  }

  @Override
  public @NotNull List<JSType> getTypes() {
    return myTypes;
  }

  /**
   * The optimizations already applied to this composite; callers add to it when they apply one.
   */
  public @Nullable Set<OptimizedKind> getResolvedOptimized() {
    return myResolvedOptimized;
  }

  /**
   * The composite of the transformed members.
   *
   * @param isSimpleTransformer whether the members are to be kept as given, without normalizing them again
   */
  protected abstract @NotNull JSType createType(@NotNull List<JSType> transformedTypes,
                                                @NotNull JSTypeSource newSource,
                                                boolean isSimpleTransformer);

  @Override
  protected @NotNull String getTypeSeparator(@NotNull TypeTextFormat format) {
    // Intersections get a spaced ampersand and unions a bare bar, giving for example A & B but
    // string|number.
    return this instanceof JSIntersectionType ? " & " : "|";
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    String separator = getTypeSeparator(format);
    boolean first = true;
    // Members whose text repeats are printed once, so two distinct types that render the same show
    // as one.
    for (JSType type : getPresentableTypes(this, format)) {
      if (!first) builder.append(separator);
      first = false;
      // Nested composites and function types are parenthesized so the outer separator can't be
      // read as theirs; a union of (x: T) => R and string prints as ((x: T) => R)|string.
      boolean wrap = type instanceof JSUnionOrIntersectionType || type instanceof JSFunctionTypeImpl;
      if (wrap) builder.append("(");
      type.buildTypeText(format, builder);
      if (wrap) builder.append(")");
    }
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // Passing true lets subclasses keep the already normalized members as given.
    return createType(myTypes, source, true);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    List<JSType> transformed = new ArrayList<>(myTypes.size());
    boolean changed = false;
    for (JSType type : myTypes) {
      // A member counts as changed only when the transform returns a different object, not merely
      // an unequal one.
      JSType newType = type.transformTypeHierarchy(childTransform);
      changed |= newType != type;
      transformed.add(newType);
    }
    // With no member changed, this instance is reused when the source is the same object;
    // otherwise a copy differing only in its source is made.
    if (!changed) return newSource == getSource() ? this : copyWithNewSource(newSource);
    // Passing false lets the subclass normalize again, since transformed members may now be
    // duplicates or nested composites.
    return createType(transformed, newSource, false);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // Order is ignored: sizes must be equal and each member here must match some member of the
    // other, so A|B matches B|A.
    List<JSType> other = ((JSUnionOrIntersectionType)type).getTypes();
    if (other.size() != myTypes.size()) return false;
    for (JSType member : myTypes) {
      boolean found = false;
      for (JSType otherMember : other) {
        if (member.isEquivalentTo(otherMember, context, allowResolve)) {
          found = true;
          break;
        }
      }
      if (!found) return false;
    }
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    // Summing is order-independent, in step with the order-insensitive equivalence, so A|B and B|A
    // hash alike.
    int hash = 0;
    for (JSType type : myTypes) {
      hash += type.hashCode();
    }
    return hash;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (JSType type : myTypes) {
      type.accept(visitor);
    }
  }

  /**
   * The composite when substitution can't change it: all of its members are already substituted simple types.
   */
  protected static @Nullable JSType getSimpleCompositeTypeResult(@NotNull JSUnionOrIntersectionType type) {
    // One member outside the literal, util and primitive kinds makes the shortcut fail, and null
    // is returned.
    for (JSType member : type.getTypes()) {
      if (!(member instanceof JSPrimitiveLiteralType<?>) &&
          !(member instanceof JSUtilType) &&
          !(member instanceof com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType)) {
        return null;
      }
    }
    // An empty composite also reaches here and is returned as it is.
    return type;
  }

  /**
   * The type, or any when there is none.
   */
  public static @NotNull JSType asNotNull(@Nullable JSType type, @NotNull JSTypeSource source) {
    return type != null ? type : JSAnyType.get(source);
  }

  /**
   * Whether a member stands for no value at all: an empty composite.
   */
  protected static boolean isEmptyType(@Nullable JSType type) {
    // Only an empty union or intersection counts; null and every other type give false.
    return type instanceof JSUnionOrIntersectionType && ((JSUnionOrIntersectionType)type).getTypes().isEmpty();
  }

  /**
   * Each member's record-type view, in member order, with one entry per member including repeats.
   */
  protected static @NotNull Collection<JSRecordType> getNestedTypesAsRecordType(@NotNull JSUnionOrIntersectionType type) {
    List<JSRecordType> result = new ArrayList<>();
    for (JSType member : type.getTypes()) {
      result.add(member.asRecordType());
    }
    return result;
  }

  /**
   * The members as shown: repeated texts appear once.
   */
  public static @NotNull List<JSType> getPresentableTypes(@NotNull JSUnionOrIntersectionType type, @NotNull TypeTextFormat format) {
    List<JSType> result = new ArrayList<>();
    // Keyed by the text in the given format, so whether two members collapse can depend on the
    // format.
    Set<String> texts = new HashSet<>();
    for (JSType member : type.getTypes()) {
      if (texts.add(member.getTypeText(format))) result.add(member);
    }
    return result;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    List<JSType> substituted = new ArrayList<>(myTypes.size());
    boolean changed = false;
    for (JSType type : myTypes) {
      // A null from the context means the member stays as it is.
      JSType newType = context.substituteNested(type);
      if (newType == null) newType = type;
      changed |= newType != type;
      substituted.add(newType);
    }
    // Unchanged members return this very instance; otherwise createType normalizes the new members
    // under the original source.
    return changed ? createType(substituted, getSource(), false) : this;
  }
}
