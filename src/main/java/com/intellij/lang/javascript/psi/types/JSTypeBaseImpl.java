package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.resolve.JSTypeHelper;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the type implementations: equality through {@link #isEquivalentToWithSameClass}, text through
 * {@link #buildTypeTextImpl}, rebuilding through {@link #copyTypeHierarchy} and {@link #copyWithNewSource}.
 */
public abstract class JSTypeBaseImpl extends JSTypeBaseImplKt {
  /**
   * Set on a substitution context while an overload is being chosen for a call.
   */
  public static final Key<Boolean> IS_CHOOSING_FROM_OVERLOADS = Key.create("js.type.choosing.from.overloads");
  /**
   * Set on a processing context to compare named types without their scope.
   */
  public static final Key<Boolean> EQ_SKIP_SCOPE = Key.create("js.type.equivalence.skip.scope");
  protected static final LocalTypeKey SUBSTITUTE_COMPLETE = JSType.createLocalTypeKey("js.type.substitute.complete");

  /**
   * A marker compared by identity; toString only gives it a readable name.
   */
  private static final Object SELF_NO_TRANSFORMATION = new Object() {
    @Override
    public String toString() {
      return "SELF_NO_TRANSFORMATION";
    }
  };
  /**
   * Shared by all types; it holds built records and the values cached per resolved type id.
   */
  private static final JSResolvedTypeIdCache ourResolvedTypeIdCache = new JSResolvedTypeIdCache();

  protected final @NotNull JSTypeSource mySource;
  /**
   * Volatile and lazily set without locking: two threads may both compute the id and the last
   * write wins, so computing it twice must be harmless.
   */
  private volatile JSResolvedTypeId myResolvedTypeId;
  /**
   * Filled the same way as the resolved type id, and only for types whose useCacheForRecordType
   * returns true.
   */
  private volatile JSRecordType myCachedRecordType;

  protected JSTypeBaseImpl(@NotNull JSTypeSource source) {
    mySource = source;
  }

  /**
   * The marker a cache stores when a computation gave back the type it was asked for.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getSelfNoTransformationType() {
    // The marker is not really a T: callers may only compare it by identity and must never use it
    // as a T.
    return (T)SELF_NO_TRANSFORMATION;
  }

  @Override
  public final @NotNull JSTypeSource getSource() {
    return mySource;
  }

  @Override
  public @NotNull JSTypeContext getTypeContext() {
    // Default for every type that does not track its context.
    return JSTypeContext.INSTANCE;
  }

  // ---- text

  @Override
  public @NotNull String getTypeText(@NotNull TypeTextFormat format) {
    JSTypeTextStringBuilder builder = new JSTypeTextStringBuilder();
    buildTypeText(format, builder);
    return builder.getResult();
  }

  @Override
  public void buildTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    buildTypeTextImpl(format, builder);
  }

  protected abstract void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder);

  /**
   * What separates the member types in the text of a composite type.
   */
  protected @NotNull String getTypeSeparator(@NotNull TypeTextFormat format) {
    return ", ";
  }

  @Override
  public String toString() {
    return getTypeText(TypeTextFormat.PRESENTABLE);
  }

  // ---- equality

  @Override
  public boolean isEquivalentTo(@Nullable JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    if (type == this) return true;
    // Types of different classes are never equivalent, so subclasses only need to compare with
    // their own class.
    if (type == null || type.getClass() != getClass()) return false;
    return isEquivalentToWithSameClass(type, context, allowResolve);
  }

  /**
   * Compares with a type of exactly this class.
   */
  protected abstract boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve);

  @Override
  public final boolean equals(Object obj) {
    // Uses no context and never resolves, so equals and hashing never start resolution.
    return obj instanceof JSType && isEquivalentTo((JSType)obj, null, false);
  }

  @Override
  public final int hashCode() {
    // Mixing in the class matches the class check in isEquivalentTo, so equal-looking types of
    // different classes hash apart.
    return 31 * getClass().hashCode() + hashCodeImpl();
  }

  /**
   * Must agree with {@link #isEquivalentToWithSameClass}.
   */
  protected int hashCodeImpl() {
    // Zero always agrees with equals, but it puts every instance of a class into the same bucket.
    return 0;
  }

  protected int getSourceHashCode() {
    // Null-safe: a type with no source element hashes to 0.
    return Objects.hashCode(getSourceElement());
  }

  // ---- assignability

  /**
   * Applies the rules every type shares (any, never, unions of candidates, null and undefined without strict null
   * checks), then the type's own {@link #isDirectlyAssignableTypeImpl}.
   */
  @Override
  public final boolean isDirectlyAssignableType(@NotNull JSType elementType, @Nullable ProcessingContext processingContext) {
    // Identity succeeds before any context is created.
    if (elementType == this) return true;
    if (processingContext == null) {
      // One context with the shared cache, so the nested checks below reuse it.
      processingContext = JSTypeComparingContextService.createProcessingContextWithCache(getSourceElement());
    }
    // any and never fit into every type.
    if (elementType instanceof JSAnyType || elementType instanceof TypeScriptNeverType) return true;
    if ((elementType instanceof JSNullType || elementType instanceof JSUndefinedType) &&
        !(this instanceof JSNullType) && !(this instanceof JSUndefinedType) &&
        isTypeScript() && !JSTypeCastUtil.strictNullChecks(processingContext)) {
      return true;
    }
    // A union on the right fits only if each member does, unless this type is itself a union and
    // handles unions on its own; an empty union fits.
    if (elementType instanceof JSUnionType && !(this instanceof JSUnionType)) {
      for (JSType type : ((JSUnionType)elementType).getTypes()) {
        if (!isDirectlyAssignableType(type, processingContext)) return false;
      }
      return true;
    }
    JSTypeComparingCache cache = JSTypeComparingContextService.getCache(processingContext);
    if (cache != null) {
      JSTypeCastUtil.AssignableResult cached = cache.areAssignableTypes(this, elementType, processingContext);
      // A strict cached answer is final.
      if (cached.isStrict()) return cached.isAssignable();
      boolean result = isDirectlyAssignableTypeImpl(elementType, processingContext);
      // NO_CACHE means the pair must not be stored; any other non-strict entry is replaced by the
      // strict result just computed.
      if (cached != JSTypeCastUtil.AssignableResult.NO_CACHE) {
        cache.putAssignableTypes(this, elementType, processingContext, JSTypeCastUtil.toStrictAssignable(result));
      }
      return result;
    }
    return isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult result = isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (result.isStrict()) return result.isAssignable();
    // Equivalence with resolution runs only after the cheaper check without resolution has left
    // the answer open.
    return isEquivalentTo(elementType, processingContext, true);
  }

  /**
   * The part of the check subclasses refine: a strict answer is final, NOT_SURE leaves the decision to them.
   */
  protected @NotNull JSTypeCastUtil.AssignableResult isDirectlyAssignableTypeCommon(@NotNull JSType elementType,
                                                                                    @NotNull ProcessingContext processingContext) {
    if (isEquivalentTo(elementType, processingContext, false)) return JSTypeCastUtil.AssignableResult.ASSIGNABLE;
    if (elementType instanceof JSGenericParameterType) {
      JSType constraint = ((JSGenericParameterType)elementType).getConstraintType();
      // Skipped when the constraint is the parameter itself, which would check the same pair again
      // without end.
      if (constraint != null && constraint != elementType) {
        return JSTypeCastUtil.toStrictAssignable(isDirectlyAssignableType(constraint, processingContext));
      }
    }
    // The parameter has no usable constraint, so the decision is left to the subclass.
    return JSTypeCastUtil.AssignableResult.NOT_SURE;
  }

  /**
   * The types of the call signatures, or of the construct signatures when {@code newCallSignatures} is set.
   */
  protected @NotNull Stream<JSType> getFunctionTypesImpl(@NotNull ProcessingContext processingContext, boolean newCallSignatures) {
    return asRecordType().getCallSignatures().stream()
      .filter(signature -> signature.hasNew() == newCallSignatures)
      .map(signature -> signature.getFunctionType());
  }

  /**
   * The text of the value a variable of this type is initialized with by generated code.
   */
  public @NotNull String getDefaultValue() {
    return "null";
  }

  // ---- substitution

  @Override
  public @NotNull JSType substitute() {
    // Substitutes at the type's own source element.
    return substitute(new JSTypeSubstitutionContextImpl(getSourceElement()));
  }

  @Override
  public @NotNull JSType substitute(@Nullable PsiElement location) {
    return substitute(new JSTypeSubstitutionContextImpl(location));
  }

  @Override
  public @NotNull JSType substitute(@NotNull ProcessingContext processingContext) {
    return substitute(new JSTypeSubstitutionContextImpl(processingContext));
  }

  @Override
  public final @NotNull JSType substitute(@NotNull JSTypeSubstitutionContext context) {
    // Recursion ends only when substituteImpl returns null or this type itself.
    JSType result = substituteImpl(context);
    // what a type expands to may expand further, as the branch a conditional type takes
    return result == null || result == this ? this : result.substitute(context);
  }

  /**
   * @return the expanded type, or null when this type stays as it is
   */
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    return this;
  }

  // ---- records

  @Override
  public @NotNull JSRecordType asRecordType() {
    // A record type is its own record.
    if (this instanceof JSRecordType) return (JSRecordType)this;
    // Types that do not opt in rebuild the record on every call.
    if (!useCacheForRecordType()) return asRecordTypeNoCache();
    // Same lock-free lazy fill as the resolved type id: a repeated computation just overwrites an
    // equal result.
    JSRecordType cached = myCachedRecordType;
    if (cached == null) {
      cached = asRecordTypeNoCache();
      myCachedRecordType = cached;
    }
    return cached;
  }

  protected boolean useCacheForRecordType() {
    return false;
  }

  /**
   * By default the record comes from the declarations the type resolves to.
   */
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    PsiElement element = getSourceElement();
    // Without a valid element nothing can resolve: JavaScript gets the shared empty record, other
    // dialects a non-record type.
    if (element == null || !element.isValid()) {
      return isJavaScript() ? JSTypeCastUtil.NO_RECORD_TYPE : new JSNotARecordType(getSource());
    }
    return ourResolvedTypeIdCache.buildRecordType(this, element);
  }

  protected final @NotNull JSRecordType emptyRecordType() {
    // A new empty record with this type's source on every call.
    return new JSRecordTypeImpl(getSource(), Collections.emptyList());
  }

  // ---- transformation

  @Override
  public final @NotNull JSType transformTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    if (childTransform instanceof JSCacheableTypeTransformerBase) {
      // A cacheable transformer may return a stored result without running the copy.
      return ((JSCacheableTypeTransformerBase)childTransform).transform(this, () -> transformTypeHierarchyNoCache(childTransform));
    }
    return transformTypeHierarchyNoCache(childTransform);
  }

  private @NotNull JSType transformTypeHierarchyNoCache(@NotNull Function<? super JSType, ? extends JSType> childTransform) {
    // Bottom-up: nested types are transformed during the copy, then the transform sees the copied
    // type itself; a null result keeps the copy.
    JSType copy = copyTypeHierarchy(childTransform, getSource());
    JSType result = childTransform.fun(copy);
    return result != null ? result : copy;
  }

  /**
   * Copies this type with its nested types transformed; returns this when none of them changed.
   */
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // Leaf default: there are no nested types, so only a different source leads to a copy.
    return newSource == getSource() ? this : copyWithNewSource(newSource);
  }

  protected abstract @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source);

  @Override
  public @NotNull JSType copyWithStrict(boolean isStrict) {
    // Unchanged strictness returns this type, so no copy is made.
    if (isSourceStrict() == isStrict) return this;
    return copyWithNewSource(getSource().copyWithStrict(isStrict));
  }

  @Override
  public final @NotNull JSType withNewSource(@NotNull JSTypeSource source) {
    // Sources are compared by identity: an equal but distinct source still produces a copy.
    return source == getSource() ? this : copyWithNewSource(source);
  }

  /**
   * Gives every type of the hierarchy the source that {@code sourceProvider} picks for it.
   *
   * @param keepStrictness whether the replaced sources keep the strictness of the ones they replace
   */
  /**
   * The type with each type in it taking the source, null for null.
   */
  public static @Nullable JSType replaceSourceRecursive(@Nullable JSType type, @NotNull JSTypeSource source) {
    // Every type gets the same source, and its strictness is replaced, not kept.
    return type == null ? null : replaceSourceRecursive(type, t -> source, false);
  }

  public static @NotNull JSType replaceSourceRecursive(@NotNull JSType type,
                                                       @NotNull java.util.function.Function<? super JSType, ? extends JSTypeSource> sourceProvider,
                                                       boolean keepStrictness) {
    return type.transformTypeHierarchy(t -> {
      JSTypeSource newSource = sourceProvider.apply(t);
      // A null from the provider, or the type's current source, leaves that type unchanged.
      if (newSource == null || newSource == t.getSource()) return t;
      // For example, a strict type given a non-strict source stays strict.
      if (keepStrictness) newSource = newSource.copyWithStrict(t.isSourceStrict());
      return t.withNewSource(newSource);
    });
  }

  // ---- visiting

  @Override
  public void accept(@NotNull JSTypeVisitor visitor) {
    visitor.visitJSType(this);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
  }

  // ---- caches

  @Override
  public @NotNull JSResolvedTypeId getResolvedTypeId() {
    JSResolvedTypeId id = myResolvedTypeId;
    // Lock-free lazy fill; two threads may each create an id, and the last write wins.
    if (id == null) {
      id = new JSResolvedTypeId(this);
      myResolvedTypeId = id;
    }
    return id;
  }

  @Override
  public @NotNull JSType getResolveCachedType(@NotNull Supplier<? extends JSType> supplier, @NotNull LocalTypeKey key) {
    JSType value = ourResolvedTypeIdCache.getLocalCachedValue(getResolvedTypeId(), key, supplier);
    // A null cached value falls back to this type.
    return value != null ? value : this;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
  }

  /**
   * The file of the source element, or null when there is no valid one.
   */
  /**
   * The text of the type as code, its names as they resolve; for a named type, its qualified name.
   */
  public @NotNull String getResolvedTypeText() {
    return getTypeText(TypeTextFormat.CODE);
  }

  public @Nullable PsiFile getScope() {
    return getSource().getScope();
  }

  protected @NotNull JSTypeHelper getTypeHelper() {
    return JSDialectSpecificHandlersFactory.forElement(getSourceElement()).getTypeHelper();
  }
}
