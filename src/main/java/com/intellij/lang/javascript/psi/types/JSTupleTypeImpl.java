/*
 * Models a tuple type: an ordered list of element types, where spread entries stand for rest or
 * variadic parts, plus optional per-element names, a strict flag, a readonly flag and the index of
 * the first optional element. These fields are written and read back by serialize and the stream
 * constructor in one fixed order. The same element list drives presentation text, generic
 * substitution (which flattens spread tuples), length queries, per-index lookups and conversion to
 * array and record types. Assignability follows one of three paths: the base class when not
 * strict, a spread-aware generic inference path, or a strict pairwise comparison of prefixes and
 * trailing spreads.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances are never mutated after construction; every transforming method builds a new tuple or
 * returns this when nothing changed.
 */
public final class JSTupleTypeImpl extends JSTypeBaseImpl implements JSTupleType {
  /**
   * When false, allowWidening reports true and isDirectlyAssignableTypeImpl hands the whole check
   * to the base class.
   */
  private final boolean myStrict;
  private final boolean myReadonly;
  /**
   * Index of the first optional element, or -1 when none is optional; elements at or after it are
   * shown and looked up as unions with undefined.
   */
  private final int myFirstOptional;
  /**
   * Either empty or one name per element (see the assert in the constructor); an empty list means
   * an unnamed tuple.
   */
  private final @NotNull List<String> myNames;
  /**
   * Spread entries in this list mark the variable parts of the tuple; isRest and isVariadic tell
   * the two kinds apart.
   */
  private final @NotNull List<JSType> myTypes;

  @ApiStatus.Internal
  public JSTupleTypeImpl(JSTypeSource source, List<? extends JSType> types, List<String> names,
                  boolean strict, int firstOptional, boolean isReadonly) {
    super(source);
    // Stream.toList gives an unmodifiable list, so getTypes callers cannot change the stored
    // elements.
    myTypes = types.stream().map(el -> JSCompositeTypeBaseImpl.asNotNull(el, source)).toList();
    // Only checked when assertions are enabled; substituteImpl drops names when flattening changes
    // the element count so that this holds.
    assert names.isEmpty() || types.size() == names.size();
    myNames = names;
    myStrict = strict;
    myFirstOptional = firstOptional;
    myReadonly = isReadonly;
  }

  /**
   * Reads fields in exactly the order serialize writes them: types, strict, readonly, first
   * optional, names; both methods must change together.
   */
  JSTupleTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myTypes = JSTypeSerializer.TYPES_SERIALIZER.read(source, inputStream);
    myStrict = JSTypeSerializer.readBoolean(inputStream);
    myReadonly = JSTypeSerializer.readBoolean(inputStream);
    myFirstOptional = JSTypeSerializer.readInt(inputStream);
    myNames = JSTypeSerializer.STRING_LIST.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // Base-class data is written first, so it precedes the tuple fields in the stream the reading
    // constructor consumes.
    super.serialize(outputStream);
    JSTypeSerializer.TYPES_SERIALIZER.write(myTypes, outputStream);
    JSTypeSerializer.writeBoolean(myStrict, outputStream);
    JSTypeSerializer.writeBoolean(myReadonly, outputStream);
    JSTypeSerializer.writeInt(myFirstOptional, outputStream);
    JSTypeSerializer.STRING_LIST.write(myNames, outputStream);
  }

  @NotNull
  @Override
  protected String getTypeSeparator(@NotNull TypeTextFormat format) {
    String separatorChar = ",";
    // Example: PRESENTABLE, or CODE for TypeScript, joins elements as "a, b"; every other case
    // gives "a,b".
    String s = format == TypeTextFormat.PRESENTABLE || (isTypeScript() && format == TypeTextFormat.CODE)
               ? separatorChar + " "
               : separatorChar;
    return s;
  }

  @Override
  public int getOptionalStart() {
    return myFirstOptional;
  }

  @Override
  public int getMinLength() {
    // An explicit optional start wins; otherwise the highest-index rest element bounds the
    // minimum. Example: [string, number, ...rest] gives 2, and [string, number] gives 2 from the
    // size.
    if (myFirstOptional != -1) return myFirstOptional;

    List<JSType> types = getTypes();
    for (int i = types.size() - 1; i >= 0; i--) {
      JSType type = types.get(i);
      if (isRest(type)) {
        return i;
      }
    }
    return types.size();
  }

  @Override
  public int getMaxLength() {
    List<JSType> types = getTypes();
    // Any spread, rest or variadic, makes the length unbounded, reported as Integer.MAX_VALUE.
    if (!types.isEmpty() && ContainerUtil.exists(types, el -> isVariableType(el))) {
      return Integer.MAX_VALUE;
    }
    return types.size();
  }

  @Override
  public @NotNull List<JSType> getTypes() {
    List myTypes = this.myTypes;
    return myTypes;
  }

  @Override
  public boolean isReadonly() {
    return myReadonly;
  }

  @Override
  public @NotNull List<String> getNames() {
    List myNames = this.myNames;
    return myNames;
  }

  @Override
  public boolean allowWidening() {
    return !myStrict;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // The readonly prefix is emitted only for TypeScript; other dialects show the plain bracket
    // form.
    if (isTypeScript() && isReadonly()) {
      builder.append("readonly ");
    }
    builder.append("[");
    String delimiter = getTypeSeparator(format);
    List<JSType> toProcess = getTypes();
    for (int i = 0; i < toProcess.size(); i++) {
      JSType currentType = toProcess.get(i);
      if (i != 0) {
        builder.append(delimiter);
      }
      // The index is passed so the element can pick up its name and the optional-undefined union.
      buildNestedTypePresentation(currentType, i, format, builder);
    }
    builder.append("]");
  }

  @Override
  protected @NotNull JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    List<JSType> types = getTypes();
    final ArrayList<JSType> newTypes = new ArrayList<>(types.size());

    // Each element is substituted separately; when the result is a spread of a tuple, that tuple's
    // elements are inlined. Example: [A, ...T] with T bound to [B, C] becomes [A, B, C]. Spreads
    // of non-tuples are kept as they are.
    for (final JSType type : types) {
      final JSType substitute = context.substituteNested(type);

      if (substitute instanceof JSSpreadType) {
        JSTupleType tupleType = ObjectUtils.tryCast(((JSSpreadType)substitute).getInnerType(), JSTupleType.class);
        if (tupleType != null) {
          newTypes.addAll(tupleType.getTypes());
          continue;
        }
      }
      newTypes.add(substitute);
    }

    // Identity comparison: if every substituted element is the same object, the existing instance
    // is reused instead of creating an equal tuple.
    if (ContainerUtil.equalsIdentity(types, newTypes)) {
      return this;
    }

    // Flattening may change the element count, and then the names no longer line up, so they are
    // dropped; the optional start, strict and readonly flags are carried over unchanged.
    List<String> newNames = !myNames.isEmpty() && myNames.size() != newTypes.size() ? ContainerUtil.emptyList() : myNames;
    JSType type = JSCompositeTypeFactory.createTupleType(getSource(), newTypes, newNames, myStrict, myFirstOptional, myReadonly);

    return type;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    List<JSType> oldTypes = getTypes();
    // Each element goes through transformTypeHierarchySafe; when none changes by identity, this
    // instance is returned with its own source rather than newSource.
    List<JSType> newTypes = ContainerUtil.map(oldTypes, given -> JSTypeUtils.transformTypeHierarchySafe(given, childTransform));
    if (ContainerUtil.equalsIdentity(newTypes, oldTypes)) {
      return this;
    }
    return createType(newTypes, newSource);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    for (JSType type : getTypes()) {
      type.accept(visitor);
    }
  }

  private void buildNestedTypePresentation(@NotNull JSType t,
                                           int index,
                                           @NotNull TypeTextFormat format,
                                           @NotNull JSTypeTextBuilder builder) {
    // Example: in [string, number?] with first optional 1, the second element is rendered as a
    // union of number and undefined.
    final JSType resType = shouldUniteWithUndefinedForOptional(index) ? uniteWithUndefined(t) : t;

    boolean wrap = shouldWrapNestedType(resType);
    if (wrap) builder.append("(");

    // Index-based lookup only when a name exists for that position; an unnamed tuple yields null
    // and prints no label.
    String name = myNames.size() > index ? myNames.get(index) : null;
    if (name != null) {
      builder.append(name).append(": ");
    }

    // In PRESENTABLE format a null-typed element is printed as "*" instead of its own type text.
    if (format == TypeTextFormat.PRESENTABLE && resType instanceof JSNullType) {
      builder.append("*");
    }
    else {
      resType.buildTypeText(format, builder);
    }

    if (wrap) builder.append(")");
  }

  private static boolean shouldWrapNestedType(JSType type) {
    return false;
  }

  private boolean shouldUniteWithUndefinedForOptional(int index) {
    // optional elements (except spreads and undefined itself) are shown as a union with undefined
    List<JSType> types = getTypes();
    // False for a negative index, a tuple without an optional section, an index before the
    // optional start, or one past the end.
    if (index < 0 || myFirstOptional < 0 || index < myFirstOptional || index >= types.size()) return false;
    JSType type = types.get(index);
    return !(type instanceof JSSpreadType) && !(type instanceof JSUndefinedType);
  }

  private @NotNull JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource) {
    // Keeps names, flags and optional start; only the element list and source differ from this
    // tuple.
    JSType type = JSCompositeTypeFactory.createTupleType(newSource, transformedTypes, myNames, myStrict, myFirstOptional, myReadonly);
    return type;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType,
                                                 @NotNull ProcessingContext processingContext) {
    // A non-strict tuple gets the general assignability rules of the base class with no
    // tuple-specific checks.
    if (!myStrict) {
      return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    }
    // When a spread in this tuple wraps a generic parameter that is being applied, element
    // matching switches to the inference path, which accepts arrays as well as tuples.
    if (((elementType instanceof JSTupleType) || (elementType instanceof JSArrayType))
        && isInferenceForNestedTypes(processingContext)
    ) {
      return inferGenericsWithTupleOrArray(elementType, processingContext);
    }

    // Outside inference, only tuple sources get the element-wise check below; arrays and other
    // types go to the base class.
    if (!(elementType instanceof JSTupleType)) {
      return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    }

    // A readonly source cannot go into a mutable target; a readonly target accepts both kinds.
    if (!myReadonly && ((JSTupleType)elementType).isReadonly()) {
      return false;
    }

    List<JSType> elementTypes = ((JSTupleType)elementType).getTypes();
    List<JSType> currentTypes = getTypes();
    // Compares the shared prefix position by position, unwrapping spreads on either side to their
    // component type.
    int min = Math.min(elementTypes.size(), currentTypes.size());
    for (int i = 0; i < min; i++) {
      JSType nestedCurrent = currentTypes.get(i);
      if (nestedCurrent instanceof JSSpreadType) {
        nestedCurrent = ((JSSpreadType)nestedCurrent).getComponentType();
      }
      JSType nestedElement = elementTypes.get(i);
      if (nestedElement instanceof JSSpreadType) {
        nestedElement = ((JSSpreadType)nestedElement).getComponentType();
      }
      if (!nestedCurrent.isDirectlyAssignableType(nestedElement, processingContext)) {
        return false;
      }
    }

    // Same length: in TypeScript a source ending in a spread does not fit a target whose last
    // element is fixed. Example: [string, ...number[]] is rejected for [string, number].
    if (currentTypes.size() == elementTypes.size()) {
      final JSType lastCurrent = ContainerUtil.getLastItem(currentTypes);
      final JSType lastOther = ContainerUtil.getLastItem(elementTypes);
      if (isTypeScript() && lastOther instanceof JSSpreadType && lastCurrent != null && !(lastCurrent instanceof JSSpreadType)) {
        return false;
      }
    }

    // Source longer than target: without a trailing target spread the extra source elements are
    // rejected in TypeScript and tolerated otherwise.
    if (currentTypes.size() < elementTypes.size()) {
      final JSType lastCurrent = ContainerUtil.getLastItem(currentTypes);
      if (!(lastCurrent instanceof JSSpreadType)) {
        return !isTypeScript();
      }
      // Source exactly one element longer and ending in a spread is accepted directly.
      if (currentTypes.size() - elementTypes.size() + 1 == 0 && ContainerUtil.getLastItem(elementTypes) instanceof JSSpreadType) {
        return true;
      }
      // Otherwise every source element from the end of the prefix must fit into the target
      // spread's component type.
      return !isTypeScript() || checkWithSpreads(processingContext, elementTypes, min,
                                                 ((JSSpreadType)lastCurrent).getComponentType(), false);
    }
    else if (elementTypes.size() < currentTypes.size()) {
      final JSType lastItem = ContainerUtil.getLastItem(elementTypes);
      if (!(lastItem instanceof JSSpreadType)) {
        // A source without a trailing spread fits only if all missing target positions are
        // optional, or the target is exactly one longer and ends in a spread. Example: target [a,
        // b?] with first optional 1 and source [a] give min 1 >= 1, so true.
        return myFirstOptional != -1 && min >= myFirstOptional ||
               ((elementTypes.size() - currentTypes.size() + 1 == 0) && ContainerUtil.getLastItem(currentTypes) instanceof JSSpreadType);
      }

      final JSType lastCurrent = ContainerUtil.getLastItem(currentTypes);
      // In TypeScript a shorter source ending in a spread cannot fill a target that also ends in a
      // spread.
      if (isTypeScript() && lastCurrent instanceof JSSpreadType) {
        return false;
      }

      final JSType componentType = ((JSSpreadType)lastItem).getComponentType();
      // Each remaining target element must accept the component of the source's trailing spread
      // (forward direction).
      return checkWithSpreads(processingContext, currentTypes, min, componentType, true);
    }
    return true;
  }

  private boolean isInferenceForNestedTypes(@NotNull ProcessingContext processingContext) {
    // True only when generic mappings exist in the context and some spread element's inner type is
    // a generic parameter currently being applied.
    JSGenericMappings mappings = JSGenericTypesEvaluator.getGenericMappings(processingContext);

    if (mappings != null) {
      List<JSGenericParameterType> generics = StreamEx.of(getTypes())
        .map(el -> el instanceof JSSpreadType ? ((JSSpreadType)el).getInnerType() : null)
        .select(JSGenericParameterType.class).toList();
      if (!generics.isEmpty() && ContainerUtil.exists(generics, el -> el.isApplying())) {
        return true;
      }
    }

    return false;
  }

  private static boolean areTupleTypesDefinitelyUnrelated(@NotNull JSTupleType thisType, @NotNull JSTupleType otherType) {
    // A target without variadic elements that needs more elements than the source can supply is
    // unrelated; so is a target with a rest when the source has none, or whose fixed prefix is
    // longer than the source's.
    if (!hasVariadic(thisType) && thisType.getMinLength() > otherType.getMinLength()) {
      return true;
    }
    if (hasRest(thisType)) {
      return !hasRest(otherType) || getFixedLength(thisType.getTypes()) > getFixedLength(otherType.getTypes());
    }
    return false;
  }

  private static boolean hasRest(@NotNull JSTupleType thisType) {
    for (JSType type : thisType.getTypes()) {
      if (isRest(type)) {
        return true;
      }
    }
    return false;
  }

  private static boolean hasVariadic(@NotNull JSTupleType thisType) {
    for (JSType type : thisType.getTypes()) {
      if (isVariadic(type)) {
        return true;
      }
    }
    return false;
  }

  private boolean inferGenericsWithTupleOrArray(@NotNull JSType sourceType, @NotNull ProcessingContext processingContext) {
    if (!(sourceType instanceof JSTupleType) && !(sourceType instanceof JSArrayType)) {
      return true;
    }

    JSTupleType sourceTuple = ObjectUtils.tryCast(sourceType, JSTupleType.class);
    if (sourceTuple != null && areTupleTypesDefinitelyUnrelated(this, sourceTuple)) {
      return false;
    }

    List<JSType> targetTypes = getTypes();
    List<JSType> sourceTypes = sourceTuple != null ? sourceTuple.getTypes() : Collections.emptyList();

    int sourceArity = sourceTypes.size();
    int targetArity = targetTypes.size();

    // Equal length with spreads at the same positions: elements are compared one to one and no
    // splitting is needed.
    if (sourceTuple != null && isTupleTypeStructureMatching(sourceTuple)) {
      for (int i = 0; i < targetTypes.size(); i++) {
        JSType otherNestedType = sourceTypes.get(i);
        JSType thisNestedType = targetTypes.get(i);
        if (!thisNestedType.isDirectlyAssignableType(otherNestedType, processingContext)) {
          return false;
        }
      }
      return true;
    }

    // An array source has no fixed prefix, so its fixed length counts as 0.
    int sourceFixedLength = sourceTuple != null ? getFixedLength(sourceTypes) : 0;
    int targetFixedLength = getFixedLength(targetTypes);

    // The leading elements that are fixed in both tuples are compared pairwise in the loop below.
    int startLength = Math.min(sourceFixedLength, targetFixedLength);

    //at first we should make check for fixed items
    JSType sourceRestComponent = sourceTuple != null ? getSourceRestType(sourceTypes, sourceArity) : ((JSArrayType)sourceType).getType();

    // True when the target contains any spread, since the fixed length then stops short of the
    // arity.
    boolean targetHasVariables = targetFixedLength != targetArity;

    // Number of trailing target elements to match from the end. Example: target [A, ...T, B] and
    // source [x, y, z] give end length min(1, 3) = 1; with a source rest it is the target's own
    // trailing count.
    final int endLength = !targetHasVariables
                          ? 0
                          : sourceRestComponent != null
                            ? getEndLengthOfType(this)
                            : Math.min(getEndLengthOfType(this), sourceTuple != null ? getEndLengthOfType(sourceTuple) : 0);

    // Trailing source elements to leave out of slices; 0 when the source ends in a rest, because
    // that rest also feeds the end positions.
    int sourceEndLength = sourceRestComponent != null ? 0 : endLength;

    for (int i = 0; i < startLength; i++) {
      JSType otherNestedType = sourceTypes.get(i);
      JSType thisNestedType = targetTypes.get(i);

      if (!thisNestedType.isDirectlyAssignableType(otherNestedType, processingContext)) {
        return false;
      }
    }

    // When the only source element left after the prefix is its rest, each middle target element
    // is checked against the rest component, wrapped in an array for variadic targets.
    if (sourceRestComponent != null && (sourceArity - startLength) == 1) {
      for (int i = startLength; i < targetArity - endLength; i++) {
        JSType targetNested = targetTypes.get(i);
        JSType toProcess = isVariadic(targetNested) ? new JSArrayTypeImpl(sourceRestComponent, sourceRestComponent.getSource())
                                                    : sourceRestComponent;
        if (!targetNested.isDirectlyAssignableType(toProcess, processingContext)) {
          return false;
        }
      }
    }
    else {
      int middleLength = targetArity - startLength - endLength;
      // Middle length is what lies between the fixed prefix and the end part. Example: target [A,
      // ...T, B] gives 3 - 1 - 1 = 1.
      if (middleLength == 2) {
        // two adjacent variadic elements: split the source by the arity implied for the first one
        if (sourceTuple != null && targetArity > startLength + 1) {
          JSType startType0 = targetTypes.get(startLength);
          JSType startType1 = targetTypes.get(startLength + 1);

          if (isVariadic(startType1) && isVariadic(startType0)) {
            JSType innerType0 = ((JSSpreadType)startType0).getInnerType();
            JSType innerType1 = ((JSSpreadType)startType1).getInnerType();

            // The implied arity of the first variadic decides the split. Example: target [...T,
            // ...U], source [a, b, c], arity 1: T is checked against [a] and U against [b, c]. An
            // arity of -1 skips the check.
            int arity = JSGenericTypesEvaluator.getImpliedArity(innerType0, processingContext);
            if (arity != -1) {
              JSType first = sliceTupleType(sourceTuple, startLength, sourceArity - startLength - arity);
              if (!innerType0.isDirectlyAssignableType(first, processingContext)) {
                return false;
              }
              JSType second = sliceTupleType(sourceTuple, startLength + arity, sourceEndLength);
              if (!innerType1.isDirectlyAssignableType(second, processingContext)) {
                return false;
              }
            }
          }
        }
      }
      else if (middleLength == 1) {
        if (targetArity > startLength) {
          JSType type = targetTypes.get(startLength);
          if (isVariadic(type)) {
            // The variadic's inner type must accept the source slice between prefix and end part.
            // Example: target [A, ...T, B] and source [x, y, z] check T against [y]; an array
            // source is used whole.
            JSType sourceSlice = sourceTuple != null ? sliceTupleType(sourceTuple, startLength, sourceEndLength) : sourceType;

            JSType innerType = ((JSSpreadType)type).getInnerType();
            if (!innerType.isDirectlyAssignableType(sourceSlice, processingContext)) {
              return false;
            }
          }
          else if (isRest(type)) {
            // A rest is checked against a single element type: the source rest component, or else
            // the element type of the sliced source converted to an array.
            JSType nestedType = sourceRestComponent;
            if (nestedType == null && sourceTuple != null) {
              JSType arrayOrTuple = sliceTupleType(sourceTuple, startLength, sourceEndLength);
              JSType arrayType = arrayOrTuple instanceof JSTupleType ? ((JSTupleType)arrayOrTuple).toArrayType(false) : arrayOrTuple;
              if (arrayType instanceof JSArrayType) {
                nestedType = ((JSArrayType)arrayType).getType();
              }
            }
            if (nestedType != null && !type.isDirectlyAssignableType(nestedType, processingContext)) {
              return false;
            }
          }
        }
      }
    }

    // Pairs elements from the back: the target's last i-th against the source's last i-th, or
    // against the source rest component when the source has one or is an array.
    for (int i = 0; i < endLength; i++) {
      JSType sourceNestedType = sourceRestComponent == null && sourceTuple != null
                                ? sourceTypes.get(sourceArity - i - 1)
                                : sourceRestComponent;
      JSType targetNestedType = targetTypes.get(targetArity - i - 1);

      if (!targetNestedType.isDirectlyAssignableType(sourceNestedType, processingContext)) {
        return false;
      }
    }

    return true;
  }

  private @NotNull JSType sliceTupleType(@NotNull JSTupleType type, int index, int endSkipCount) {
    List<JSType> types = type.getTypes();
    List<String> names = type.getNames();

    // A non-positive skip count keeps everything up to the end. Example: size 3, index 1, skip 1
    // gives the range 1 to 2.
    int endIndex = endSkipCount > 0 ? types.size() - endSkipCount : types.size();
    final JSTypeSource source = getSource();

    // Starting past the source's fixed part: the slice is the inner type of a trailing rest, or an
    // array of any otherwise.
    if (index > getFixedLength(types)) {
      final JSType last = ContainerUtil.getLastItem(types);
      if (isRest(last)) {
        final JSSpreadType spread = (JSSpreadType)last;

        final JSType innerType = spread.getInnerType();

        return innerType;
      }

      return new JSArrayTypeImpl(JSAnyType.get(source), source);
    }

    // subList returns a view of the source's lists; names are sliced only when present, keeping
    // them aligned with the types.
    List<JSType> newTypes = types.subList(index, endIndex);
    List<String> newNames = !names.isEmpty() ? names.subList(index, endIndex) : names;

    // Strict, readonly and the optional start come from this target tuple, not from the sliced
    // one; an optional start beyond the new size becomes -1.
    return new JSTupleTypeImpl(source, newTypes,
                               newNames,
                               !allowWidening(),
                               myFirstOptional < newTypes.size() ? myFirstOptional : -1, isReadonly());
  }

  private static @Nullable JSType getSourceRestType(@NotNull List<JSType> sourceTypes, int sourceArity) {
    // Only a trailing rest counts; a trailing variadic or a source with no elements gives null.
    if (sourceArity > 0 && isRest(sourceTypes.get(sourceArity - 1))) {
      final JSSpreadType type = ObjectUtils.tryCast(sourceTypes.get(sourceArity - 1), JSSpreadType.class);
      return type != null ? type.getComponentType() : null;
    }

    return null;
  }

  private static int getEndLengthOfType(@NotNull JSTupleType type) {
    List<JSType> types = type.getTypes();
    int arity = types.size();
    // Counts elements after the last spread. Example: [A, ...T, B, C] gives 2; a tuple without
    // spreads returns its full size.
    for (int i = types.size() - 1; i >= 0; i--) {
      if (isVariableType(types.get(i))) {
        return arity - i - 1;
      }
    }
    return types.size();
  }

  private static int getFixedLength(@NotNull List<JSType> types) {
    int size = types.size();
    // Index of the first spread, rest or variadic. Example: [A, B, ...T] gives 2; without spreads
    // it is the size.
    for (int i = 0; i < size; i++) {
      if (isVariableType(types.get(i))) {
        return i;
      }
    }
    return types.size();
  }

  private boolean isTupleTypeStructureMatching(@NotNull JSTupleType elementType) {
    List<JSType> ownTypes = getTypes();
    List<JSType> otherTypes = elementType.getTypes();
    // Lengths must match and spreads must sit at the same positions; element types themselves are
    // not compared here.
    if (ownTypes.size() != otherTypes.size()) {
      return false;
    }

    for (int i = 0; i < ownTypes.size(); i++) {
      JSType otherNestedType = otherTypes.get(i);
      JSType thisNestedType = ownTypes.get(i);
      if (isVariableType(otherNestedType) != isVariableType(thisNestedType)) {
        return false;
      }
    }
    return true;
  }

  private static boolean checkWithSpreads(@NotNull ProcessingContext processingContext,
                                          @NotNull List<JSType> currentTypes,
                                          int min,
                                          @NotNull JSType componentType, boolean forward) {
    // Starts after the already-checked prefix and unwraps spreads. With forward set, each element
    // must accept the component; otherwise the component must accept each element.
    for (int i = min; i < currentTypes.size(); i++) {
      JSType type = currentTypes.get(i);
      if (type instanceof JSSpreadType) {
        type = ((JSSpreadType)type).getComponentType();
      }
      if (!(forward ? type : componentType).isDirectlyAssignableType(forward ? componentType : type, processingContext)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public @Nullable JSType getTypeByIndex(int index) {
    if (index < 0) return null;
    List<JSType> types = getTypes();
    int lastIndex = types.size() - 1;
    if (index <= lastIndex) {
      JSType type = types.get(index);
      // A trailing spread is answered with its component, so [string, ...number[]] gives number
      // for index 1.
      if (index == lastIndex && type instanceof JSSpreadType) {
        return ((JSSpreadType)type).getComponentType();
      }
      else {
        // An optional position answers a union with undefined, unless the element is already
        // undefined.
        if (myFirstOptional >= 0 && index >= myFirstOptional && !(type instanceof JSUndefinedType)) {
          return uniteWithUndefined(type);
        }
        return type;
      }
    }
    // Indexes past the end are covered only by a trailing spread. Example: index 5 of [string,
    // ...number[]] gives number; [string] gives null.
    if (lastIndex >= 0) {
      JSType type = types.get(lastIndex);
      if (type instanceof JSSpreadType) return ((JSSpreadType)type).getComponentType();
    }
    return null;
  }

  private static @NotNull JSType uniteWithUndefined(@NotNull JSType type) {
    JSTypeSource source = type.getSource();
    // The undefined member reuses the element's own source.
    JSType type1 = JSCompositeTypeFactory.createUnionType(source, type, new JSUndefinedType(source, true));
    return type1;
  }

  private static boolean isVariableType(@NotNull JSType candidate) {
    // Both kinds of spread count as variable; isRest and isVariadic narrow this to one kind.
    return candidate instanceof JSSpreadType;
  }

  public static boolean isRest(@Nullable JSType candidate) {
    if (!(candidate instanceof JSSpreadType)) return false;
    return ((JSSpreadType)candidate).isRest();
  }

  private static boolean isVariadic(@NotNull JSType candidate) {
    if (!(candidate instanceof JSSpreadType)) return false;
    return ((JSSpreadType)candidate).isVariadic();
  }

  @Override
  public @Nullable String getNameByIndex(int index) {
    if (myNames.size() > index) {
      return myNames.get(index);
    }
    return null;
  }

  @Override
  public boolean hasTypeByIndex(int index) {
    if (index < 0) return false;
    // Matches the index ranges of getTypeByIndex: any index inside the list, and any beyond it
    // only when the last element is a spread.
    List<JSType> types = getTypes();
    int lastIndex = types.size() - 1;
    if (index <= lastIndex) {
      return true;
    }
    if (lastIndex >= 0) {
      return types.get(lastIndex) instanceof JSSpreadType;
    }
    return false;
  }

  @Override
  public @Nullable JSType excludePrefix(int length) {
    // A non-positive length removes nothing, so this instance is returned.
    if (length <= 0) return this;
    List<JSType> types = getTypes();
    int lastIndex = types.size() - 1;
    // Removing all elements or more leaves only a trailing spread, as a one-element tuple without
    // optional start; otherwise null.
    if (length > lastIndex) {
      if (lastIndex >= 0) {
        JSType lastType = types.get(lastIndex);
        if (lastType instanceof JSSpreadType) {
          return JSCompositeTypeFactory.createTupleType(getSource(),
                                                        ContainerUtil.createMaybeSingletonList(lastType),
                                                        myStrict,
                                                        -1, myReadonly);
        }
      }
      return null;
    }
    // The optional start moves left by the removed count and stops at 0. Example: first optional 2
    // with length 3 gives 0. Names are not passed to the new tuple.
    List<JSType> newTypes = types.subList(length, types.size());
    return JSCompositeTypeFactory.createTupleType(getSource(),
                                                  newTypes,
                                                  myStrict,
                                                  myFirstOptional != -1 ? Math.max(0, myFirstOptional - length) : -1
                                                  , myReadonly);
  }

  @Override
  protected JSTypeCastUtil.@NotNull AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType,
                                                                                    @NotNull ProcessingContext processingContext) {
    // A strict base result is final; otherwise the check is retried against the tuple's array form
    // and that answer is marked strict.
    final JSTypeCastUtil.AssignableResult assignableResult = super.isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (assignableResult.isStrict()) return assignableResult;

    final JSTypeCastUtil.AssignableResult result =
      JSTypeCastUtil.toStrictAssignable(toArrayType(true).isDirectlyAssignableType(elementType, processingContext));

    return result;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return createType(getTypes(), source);
  }

  @Override
  public @NotNull JSType toArrayType(boolean allowResolve) {
    return toArrayImpl(allowResolve);
  }

  private @NotNull JSType toArrayImpl(boolean allowResolve) {
    final JSTypeSource source = getSource();
    final List<JSType> types = getTypes();
    // Spread elements contribute their component type to the common element type, so [string,
    // ...number[]] combines string and number.
    Collection<JSTypeUtils.TypeProvider> providers = ContainerUtil.map(types,
                                                           el -> (JSTypeUtils.TypeProvider)(() -> el instanceof JSSpreadType
                                                                                      ? ((JSSpreadType)el).getComponentType()
                                                                                      : el));

    JSType commonType = JSTypeUtils.getCommonType(providers, source.getSourceElement(), allowResolve);

    // A null common type, or never outside TypeScript, widens to any.
    if (commonType instanceof JSNullType || (!isTypeScript() && commonType instanceof TypeScriptNeverType)) {
      commonType = JSAnyType.get(source.getSourceElement());
    }
    // The readonly flag carries over as a readonly array type.
    return myReadonly ? new JSReadonlyArrayTypeImpl(commonType, source) : new JSArrayTypeImpl(commonType, source);
  }

  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // Starts from the members of the array form and adds one property per element named by its
    // index, "0", "1" and so on; spread entries are added unchanged. The result is cached, as
    // useCacheForRecordType returns true.
    JSRecordType parent = toArrayImpl(true).asRecordType();
    List<JSRecordType.TypeMember> members = new ArrayList<>(parent.getTypeMembers());
    List<JSType> types = getTypes();
    for (int i = 0; i < types.size(); i++) {
      members.add(new PropertySignatureImpl(String.valueOf(i), types.get(i), false, false));
    }
    return new JSRecordTypeImpl(parent.getSource(), members);
  }

  @Override
  public JSQualifiedName getQualifiedName() {
    // Every tuple reports the qualified name Array, whatever its elements.
    return JSQualifiedNameImpl.create("Array", null);
  }

  @Override
  public boolean hasQualifiedName() {
    return true;
  }

  @Override
  protected int hashCodeImpl() {
    // Names take no part in the hash, matching isEquivalentToWithSameClass, which also ignores
    // them.
    return Objects.hash(super.hashCodeImpl(), JSTypeHashCodeUtil.getHashCode(getTypes()), myStrict, myFirstOptional, myReadonly);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Callers pass a type of this same class, so the casts to JSTupleTypeImpl hold; elements,
    // readonly, strict and optional start must all agree.
    return JSTypeCastUtil
             .areListsEquivalent(getTypes(), ((JSTupleType)type).getTypes(), processingContext, allowResolve) &&
           myReadonly == ((JSTupleTypeImpl)type).myReadonly &&
           myStrict == ((JSTupleTypeImpl)type).myStrict &&
           myFirstOptional == ((JSTupleTypeImpl)type).myFirstOptional;
  }

  @Override
  public @NotNull String getDefaultValue() {
    // Joins element defaults with "," and no spaces. Example: two elements give "[d1,d2]", an
    // empty tuple gives "[]".
    StringBuilder type = new StringBuilder("[");
    List<JSType> types = getTypes();
    int size = types.size();
    int i = 0;
    for (JSType jsType : types) {
      type.append(JSTypeUtils.defaultValueOfType(jsType));
      if (i < size - 1) {
        type.append(",");
      }
      i++;
    }
    String s = type.append("]").toString();
    return s;
  }

  @Override
  public @NotNull JSTupleType transformTypes(@NotNull BiFunction<? super JSType, Long, JSType> converter, boolean makeStrict) {
    List<JSType> originalTypes = getTypes();
    List<JSType> result = new ArrayList<>(originalTypes.size());
    for (int i = 0; i < originalTypes.size(); i++) {
      // The converter receives the element index widened to long.
      result.add(converter.apply(originalTypes.get(i), (long) i));
    }
    if (ContainerUtil.equalsIdentity(result, originalTypes)) return this;
    // makeStrict can only turn strictness on, never off; names, optional start and readonly are
    // kept.
    return new JSTupleTypeImpl(getSource(), result, myNames, myStrict || makeStrict, myFirstOptional, myReadonly);
  }

  @Override
  public int getFirstOptional() {
    return myFirstOptional;
  }
}
