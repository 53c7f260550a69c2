/*
 * Models a TypeScript template literal type as literal text fragments alternating with placeholder
 * types, where a well-formed instance has one more text than types. Instances are built through
 * createType, which collapses trivial shapes to a string literal, a string type or never, and
 * folds literal, null, undefined and nested template slots into the surrounding text. Substitution
 * replaces the slot types, rebuilds the type and, when a slot has become a union, expands the
 * cross product into one template per combination. Assignability splits a source string literal or
 * template across this type's fragments to get one inferred slice per placeholder. Each slice is
 * then either checked against its slot or recorded as a generic mapping.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSGenericMappings;
import com.intellij.lang.javascript.psi.resolve.JSGenericTypesEvaluator;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSNullType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;

import java.text.CharacterIterator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptTemplateLiteralJSTypeImpl extends JSTypeBaseImpl implements JSTemplateLiteralType, JSEvaluableType {
  private static final Logger LOG = Logger.getInstance(TypeScriptTemplateLiteralJSTypeImpl.class);
  /**
   * The texts of a template that holds a single placeholder with nothing around it, that is
   * `${T}`.
   */
  public static final List<String> EMPTY_TEXTS = List.of("", "");
  /**
   * Fragment i comes before placeholder i, and the last fragment follows the final placeholder.
   */
  @NotNull private final List<String> myTexts;
  @NotNull private final List<JSType> myTypes;

  /**
   * When true, widen turns this type into the plain string type.
   */
  private final boolean myAllowWidening;

  /**
   * Cursor used by inferFromLiteralPartsToTemplateLiteral: it walks the source texts by segment
   * mySeg and character myPos and cuts off one slice per target placeholder into myMatches. A
   * source type sits between two source texts, so a slice that spans segments becomes a template
   * type rather than a string literal.
   */
  private static final class InferenceState {
    private final List<JSType> myMatches = new ArrayList<>();
    private final List<String> mySourceTexts;
    private final List<JSType> mySourceTypes;
    /**
     * The last source text with the target's trailing fragment removed, so that searches never run
     * into that suffix.
     */
    private final String myRemainingEndText;
    private final int myLastSourceIndex;
    private final JSTypeSource mySource;
    private int mySeg;
    private int myPos;

    InferenceState(int seg, int pos, List<String> sourceTexts, List<JSType> sourceTypes, String remainingEndText, int lastSourceIndex, JSTypeSource source) {
      mySeg = seg;
      myPos = pos;
      mySourceTexts = sourceTexts;
      mySourceTypes = sourceTypes;
      myRemainingEndText = remainingEndText;
      myLastSourceIndex = lastSourceIndex;
      mySource = source;
    }

    /**
     * The last segment reads the trimmed end text, and every earlier index reads the source text
     * directly.
     */
    private @NotNull String getSourceText(int index) {
      return index < myLastSourceIndex ? mySourceTexts.get(index) : myRemainingEndText;
    }

    /**
     * Records the slice from the cursor up to offset p of segment s and moves the cursor there;
     * callers then advance myPos past any delimiter. Example: cursor ("a", 0), s=1, p=1 over texts
     * ["a","b-c"] with types [number] collects texts ["a","b"] and types [number], which gives
     * `a${number}b`.
     */
    private void addMatch(int s, int p) {
      JSType substring;
      if (s == mySeg) {
        substring = new JSStringLiteralTypeImpl(getSourceText(s).substring(myPos, p), false, mySource);
      }
      else {
        final List<String> texts = new ArrayList<>();
        texts.add(mySourceTexts.get(mySeg).substring(myPos));
        texts.addAll(mySourceTexts.subList(mySeg + 1, s));
        texts.add(getSourceText(s).substring(0, p));
        // The source types lying between the two segments are always one fewer than the texts
        // collected above, which keeps the template invariant.
        List<JSType> types = new ArrayList<>(mySourceTypes.subList(mySeg, s));
        substring = createType(texts, types, false, mySource);
      }
      myMatches.add(substring);
      mySeg = s;
      myPos = p;
    }
  }

  /**
   * Non-strict entry point: slots that cannot be inlined stay as placeholders.
   */
  @NotNull
  public static JSType createType(@NotNull List<String> texts, @NotNull List<JSType> types, boolean allowWidening, @NotNull JSTypeSource source) {
    return createType(texts, types, allowWidening, source, false);
  }

  /**
   * The steps run in a fixed order: primitive shortcuts first, then texts are normalized, then a
   * never slot makes the whole type never, and any literal-like or template slot sends the type
   * through inlining.
   */
  @NotNull
  private static JSType createType(@NotNull List<String> texts, @NotNull List<JSType> types, boolean allowWidening, @NotNull JSTypeSource source, boolean strict) {
    if (LOG.isTraceEnabled()) traceTemplateTypeOperation("createType", texts, types, source);

    final JSType type = replaceWithPrimitiveIfPossible(texts, types, allowWidening, source);
    if (type != null) {
      return type;
    }

    // Adds the trailing fragment when the caller passed as many texts as types.
    texts = normalizeTexts(texts, types);

    boolean couldBeEffectivelyInlined = false;
    for (JSType jsType : types) {
      if (jsType instanceof TypeScriptNeverType) {
        return JSNamedTypeFactory.createNeverType(source);
      }
      else if (jsType instanceof JSPrimitiveLiteralType || jsType instanceof JSNullType || jsType instanceof JSUndefinedType || jsType instanceof JSTemplateLiteralType) {
        couldBeEffectivelyInlined = true;
      }
    }

    return couldBeEffectivelyInlined ? createInlinedTemplateLiteral(texts, types, allowWidening, source, strict) :
           new TypeScriptTemplateLiteralJSTypeImpl(texts, types, allowWidening, source);
  }

  @NotNull
  private static List<String> normalizeTexts(@NotNull List<String> texts, @NotNull List<JSType> types) {
    if (texts.size() == types.size() && !texts.isEmpty()) {
      if (texts.size() == 1 && texts.get(0).isEmpty()) {
        return EMPTY_TEXTS;
      }
      List<String> newTexts = new ArrayList<>(texts.size() + 1);
      newTexts.addAll(texts);
      newTexts.add("");
      return newTexts;
    }
    return texts;
  }

  /**
   * The invariant holds when there is at least one type and exactly one more text; callers fall
   * back to string or to an empty inference otherwise.
   */
  private static boolean checkTypeInvariant(@NotNull List<String> texts, @NotNull List<JSType> types, @NotNull JSTypeSource source) {
    final boolean result = (texts.size() - 1 == types.size()) && !types.isEmpty();
    if (!result && LOG.isTraceEnabled()) traceTemplateTypeOperation("invariant violated", texts, types, source);
    return result;
  }

  private static void traceTemplateTypeOperation(@NotNull String tag, @NotNull List<String> texts, @NotNull List<JSType> types, @NotNull JSTypeSource source) {
    if (!LOG.isTraceEnabled()) return;
    final PsiElement sourceElement = source.getSourceElement();

    // Nothing is logged without a valid source element; fragments are double-quoted so that empty
    // texts stay visible in the trace.
    if (sourceElement == null || !sourceElement.isValid()) {
      return;
    }

    final String text = sourceElement.getText();
    final VirtualFile virtualFile = PsiUtilCore.getVirtualFile(sourceElement);
    final String path = (virtualFile != null ? virtualFile.getPath() : "null");
    final String result = StringUtil.join(texts, s-> StringUtil.wrapWithDoubleQuote(s), ", ");
    LOG.trace(String.format("%s: texts=[%s], types=%s, sourceElement=%s, path=%s", tag, result, types, text, path));
  }

  /**
   * Returns null when no shortcut applies. No types at all gives the literal of the first text, so
   * ["abc"] becomes "abc". A lone non-literal string slot with at most two empty fragments,
   * `${string}`, is just that string type.
   */
  @Nullable
  private static JSType replaceWithPrimitiveIfPossible(@NotNull List<String> texts, @NotNull List<JSType> types, boolean allowWidening, @NotNull JSTypeSource source) {
    if (texts.isEmpty()) {
      return new JSStringLiteralTypeImpl("", allowWidening, source);
    }
    else if (types.isEmpty()) {
      return new JSStringLiteralTypeImpl(ContainerUtil.getFirstItem(texts,""), allowWidening, source);
    }
    else if (texts.size() <= 2 && ContainerUtil.all(texts, (t) -> t.isEmpty()) && types.size() == 1) {
      final JSType jsType = types.get(0);
      if (jsType instanceof JSStringType && !(jsType instanceof JSPrimitiveLiteralType)) {
        return jsType;
      }
    }
    return null;
  }

  private TypeScriptTemplateLiteralJSTypeImpl(@NotNull List<String> texts, @NotNull List<JSType> types, boolean allowWidening, @NotNull JSTypeSource source) {
    super(source);
    myTexts = texts;
    myTypes = types;
    myAllowWidening = allowWidening;
  }

  /**
   * Reads the three parts in the same order serialize writes them, so changing one side requires
   * changing the other.
   */
  TypeScriptTemplateLiteralJSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator stream) {
    super(source);
    myTexts = JSTypeSerializer.STRING_LIST.read(source, stream);
    myTypes = JSTypeSerializer.TYPES_SERIALIZER.read(source, stream);
    myAllowWidening = JSTypeSerializer.readBoolean(stream);
  }

  @Override
  public void serialize(@NotNull StringBuilder builder) {
    super.serialize(builder);
    JSTypeSerializer.STRING_LIST.write(myTexts, builder);
    JSTypeSerializer.TYPES_SERIALIZER.write(myTypes, builder);
    JSTypeSerializer.writeBoolean(myAllowWidening, builder);
  }

  @Override
  public @NotNull JSType widen(boolean allowResolve) {
    return allowWidening() ? JSNamedTypeFactory.createStringPrimitiveType(getSource()) : this;
  }

  @Override
  public boolean allowWidening() {
    return myAllowWidening;
  }

  @Override
  public @NotNull JSType copyWithAllowWidening(boolean allowWidening) {
    // Built directly without createType's normalization, because texts and types are unchanged.
    return new TypeScriptTemplateLiteralJSTypeImpl(myTexts, myTypes, allowWidening, getSource());
  }

  @Override
  public @NotNull List<String> getTexts() {
    return myTexts;
  }

  @Override
  public @NotNull List<JSType> getTypes() {
    return myTypes;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transform,
                                              @NotNull JSTypeSource newSource) {
    List<JSType> subTypes = ContainerUtil.map(myTypes, (t) -> JSTypeUtils.transformTypeHierarchySafe(t, transform));
    // Returns this when every transformed slot is the identical object. Otherwise the type is
    // rebuilt through createType, so slots that became literals are folded into the text.
    return ContainerUtil.equalsIdentity(myTypes, subTypes) ? this : createType(myTexts, subTypes, myAllowWidening, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource newSource) {
    return new TypeScriptTemplateLiteralJSTypeImpl(myTexts, myTypes, myAllowWidening, newSource);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType rawType, @Nullable ProcessingContext context, boolean allowResolve) {
    final TypeScriptTemplateLiteralJSTypeImpl templateType = (TypeScriptTemplateLiteralJSTypeImpl)rawType;
    // Cheap size checks come first; slot types are then compared by equivalence and texts by plain
    // string equality.
    if (myTypes.size() != templateType.getTypes().size() ||
        myTexts.size() != templateType.getTexts().size()) return false;
    if (!JSTypeCastUtil.areListsEquivalent(myTypes, templateType.getTypes(), context, allowResolve)) return false;
    return myTexts.equals(templateType.getTexts());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Texts ["a","b"] with types [number] print as `a${number}b`; a missing text prints as empty.
    builder.append("`");
    builder.append(ContainerUtil.getFirstItem(myTexts, ""));

    for (int i = 0; i < myTypes.size(); i++) {
      builder.append("${");
      final JSType type = myTypes.get(i);
      builder.append(type, format);
      builder.append("}");
      final String text = ContainerUtil.getOrElse(myTexts, i + 1, "");
      builder.append(text);
    }
    builder.append("`");
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // Malformed instances, with the wrong text count or no slots, substitute to plain string.
    if (!checkTypeInvariant(getTexts(), getTypes(), getSource())) {
      return JSNamedTypeFactory.createStringPrimitiveType(getSource()); // error recovery
    }

    // When every slot is a pattern placeholder or a generic parameter, the type is returned as it
    // stands.
    if (ContainerUtil.all(myTypes, (t) -> isPlaceholderOrGenericParameterType(t))) {
      return this;
    }

    if (LOG.isTraceEnabled()) traceTemplateTypeOperation("substitute", myTexts, myTypes, getSource());

    // Substitution can already give a non-template result (a literal, string, never or any); only
    // a remaining template is distributed over unions.
    final JSType substitute = substituteConstituentTypes(context);
    return substitute instanceof JSTemplateLiteralType ? distributeTemplateLiteralType((JSTemplateLiteralType)substitute) : substitute;
  }

  private static boolean isPlaceholderOrGenericParameterType(@NotNull JSType t) {
    return TypeScriptTypeRelations.isPatternLiteralPlaceholderType(t) || t instanceof JSGenericParameterType;
  }

  /**
   * Substitutes each slot in order and returns this when no slot object changed. Primitive slots
   * are not sent to the context but still go through the boolean expansion.
   */
  private @NotNull JSType substituteConstituentTypes(@NotNull JSTypeSubstitutionContext context) {
    boolean changed = false;
    List<JSType> newTypes = null;

    for (JSType type : myTypes) {
      JSType newType = type;
      if (!(type instanceof JSPrimitiveType)) {
        newType = context.substituteNested(type);
      }

      // A slot that fails to substitute makes the whole type any. A never slot makes the whole
      // type never, and the remaining slots are not processed.
      if (newType == null) {
        return JSAnyType.get(getSource());
      }
      else if (newType instanceof TypeScriptNeverType) {
        return newType;
      }

      // A plain boolean slot becomes the true|false union here, so distribution later yields one
      // template per value.
      newType = substituteConstituentType(newType);

      // This is an identity comparison, so a new union returned by booleanTypeAsUnion counts as a
      // change.
      if (type != newType) {
        changed = true;
      }

      if (newTypes == null) {
        newTypes = new ArrayList<>(myTypes.size());
      }
      newTypes.add(newType);
    }

    // Rebuilt in strict mode. If inlining runs and a slot remains that is neither a generic index
    // type nor a pattern placeholder, the result is plain string.
    return changed ? createType(myTexts, newTypes, myAllowWidening, getSource(), true) : this;
  }

  private static @NotNull JSType substituteConstituentType(@NotNull JSType newType) {
    return booleanTypeAsUnion(newType);
  }

  public static @NotNull JSType booleanTypeAsUnion(@NotNull JSType newType) {
    // TS represents boolean as union 'true' | 'false' (for both actual booleans as well as boolean literals)
    if (newType instanceof JSBooleanType && !(newType instanceof JSPrimitiveLiteralType)) {
      newType = TypeScriptTypeRelations.getAsUnionIfBooleanOrEnum(newType);
    }
    return newType;
  }

  /**
   * Flattens the slots into one run of text through addSpans, with the StringBuilder holding the
   * pending fragment. Texts ["a","-","c"] with types ["x", number] leave "ax-" pending; number
   * then closes it, which gives `ax-${number}c`. Texts ["a","b"] with the literal 1 leave no slot
   * and give the literal "a1b".
   */
  private static @NotNull JSType createInlinedTemplateLiteral(@NotNull List<String> texts, @NotNull List<JSType> types, boolean allowWidening, @NotNull JSTypeSource source, boolean strict) {
    final List<String> newTexts = new SmartList<>();
    final List<JSType> newTypes = new SmartList<>();
    final StringBuilder text = new StringBuilder();
    text.append(ContainerUtil.getFirstItem(texts, ""));
    if (!addSpans(texts, types, newTexts, newTypes, text, strict)) {
      return JSNamedTypeFactory.createStringPrimitiveType(source);
    }
    if (newTypes.isEmpty()) {
      return new JSStringLiteralTypeImpl(text.toString(), allowWidening, source);
    }

    // The pending text becomes the trailing fragment, so texts stay one longer than types.
    newTexts.add(text.toString());
    return new TypeScriptTemplateLiteralJSTypeImpl(newTexts, newTypes, allowWidening, source);
  }

  /**
   * Returns any when the estimated combination count is negative or at least 100000, never when it
   * is zero, and the substitute unchanged when no slot is a union. Otherwise each combination is
   * rebuilt separately: `${"a"|"b"}-${"x"|"y"}` yields "a-x", "a-y", "b-x" and "b-y".
   */
  private static @NotNull JSType distributeTemplateLiteralType(@NotNull JSTemplateLiteralType substitute) {
    final List<JSType> types = substitute.getTypes();
    final JSTypeSource source = substitute.getSource();
    final int sizeEstimate = TypeScriptTypeRelations.computeCrossProductUnionSize(types);
    final int maxSize = 100_000;

    if (sizeEstimate < 0 || sizeEstimate >= maxSize) {
      return JSAnyType.get(source);
    }

    if (sizeEstimate == 0) {
      return JSNamedTypeFactory.createNeverType(source);
    }

    final boolean simple = ContainerUtil.findInstance(types, JSUnionType.class) == null;

    if (simple) return substitute;

    if (LOG.isTraceEnabled()) traceTemplateTypeOperation("distribute", substitute.getTexts(), types, source);

    List<JSType> newTypes = new ArrayList<>(sizeEstimate);
    final Deque<JSType> types2 = new ArrayDeque<>(types.size());
    distributeTypeLiteralConstituents(newTypes, types2, 0, substitute.getTexts(), types, substitute.allowWidening(), source);

    // mark all optimizations as already done to skip expensive deduplication and other passes
    final JSCompositeTypeImpl result = new JSCompositeTypeImpl(source, Collections.unmodifiableList(newTypes));
    final Set<JSUnionOrIntersectionType.OptimizedKind> resolved = result.getResolvedOptimized();
    if (resolved != null) {
      resolved.addAll(EnumSet.allOf(JSUnionOrIntersectionType.OptimizedKind.class));
    }

    return result;
  }

  /**
   * Depth-first over the slots: idx is the next slot, and current holds the constituents chosen
   * for the slots before it. A union slot branches once per member, and any other slot is taken as
   * is. The recursion depth equals the slot count.
   */
  private static void distributeTypeLiteralConstituents(@NotNull Collection<JSType> buf,
                                                        @NotNull Deque<JSType> current,
                                                        int idx,
                                                        @NotNull List<String> texts,
                                                        @NotNull List<JSType> types,
                                                        boolean allowWidening,
                                                        @NotNull JSTypeSource source) {
    // Allows a long expansion to be cancelled.
    ProgressManager.checkCanceled();
    if (idx == types.size()) {
      // Copied because the deque keeps changing as the recursion backtracks.
      buf.add(createType(texts, new ArrayList<>(current), allowWidening, source));
      return;
    }

    final JSType curr = types.get(idx);

    if (curr instanceof JSUnionType) {
      final List<JSType> unionTypes = ((JSUnionType)curr).getTypes();

      for(JSType unionType :unionTypes) {
        current.addLast(unionType);
        distributeTypeLiteralConstituents(buf, current, idx + 1, texts, types, allowWidening, source);
        current.removeLast();
      }
    }
    else {
      current.addLast(curr);
      distributeTypeLiteralConstituents(buf, current, idx + 1, texts, types, allowWidening, source);
      current.removeLast();
    }
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myTexts, myTypes);
  }

  /**
   * Appends literal, null and undefined slots as text, and recurses into nested templates so that
   * their slots join newTypes with the same pending text. Any other slot turns the pending text
   * into the fragment before it. Returns false on the first strict rejection; the caller then
   * discards the partly filled lists.
   */
  private static boolean addSpans(@NotNull List<String> texts, @NotNull List<JSType> types, @NotNull List<String> newTexts, @NotNull List<JSType> newTypes, @NotNull StringBuilder text,
                                  boolean strict) {
    for (int i = 0; i < types.size(); i++) {
      final JSType jsType = types.get(i);
      final String nextFragment = ContainerUtil.getOrElse(texts, i + 1, "");

      if ((jsType instanceof JSPrimitiveLiteralType) || (jsType instanceof JSNullType) || (jsType instanceof JSUndefinedType)) {
        text.append(getTemplateStringForType(jsType));
        text.append(nextFragment);
      }
      else if (jsType instanceof JSTemplateLiteralType) {
        final JSTemplateLiteralType templateType = (JSTemplateLiteralType)jsType;

        // The nested leading fragment joins the pending text, and its inner fragments are appended
        // by the recursive loop.
        text.append(ContainerUtil.getFirstItem(templateType.getTexts(), ""));

        if (!addSpans(templateType.getTexts(), templateType.getTypes(), newTexts, newTypes, text, strict)) {
          return false;
        }
        text.append(nextFragment);
      }
      else {
        if (strict &&
            !TypeScriptTypeRelations.isGenericIndexType(jsType) &&
            !TypeScriptTypeRelations.isPatternLiteralPlaceholderType(jsType)) {
          return false;
        }
        newTypes.add(jsType);
        // The pending text becomes the fragment before this slot and then restarts with the
        // fragment after it.
        newTexts.add(text.toString());
        text.setLength(0);
        text.append(nextFragment);
      }
    }
    return true;
  }

  /**
   * Booleans and numbers use their value string, bigints their literal, strings their raw text,
   * and null and undefined their code text; any other type gives an empty string.
   */
  private static @NotNull String getTemplateStringForType(@NotNull JSType jsType) {
    if (jsType instanceof JSBooleanLiteralTypeImpl || jsType instanceof JSNumberLiteralTypeImpl) {
      return ((JSPrimitiveLiteralType<?>)jsType).getValueAsString();
    }
    else if (jsType instanceof JSBigIntLiteralTypeImpl) {
      return ((JSBigIntLiteralTypeImpl)jsType).getLiteral().toString();
    }
    else if (jsType instanceof JSStringLiteralTypeImpl) {
      return ((JSStringLiteralTypeImpl)jsType).getLiteral();
    }
    else if (jsType instanceof JSNullType || jsType instanceof JSUndefinedType) {
      return jsType.getTypeText(TypeTextFormat.CODE);
    }
    else {
      return "";
    }
  }


  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor typeVisitor) {
    for(JSType type : getTypes()) {
      type.accept(typeVisitor);
    }
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {

    // Union sources are left to the base implementation.
    if (elementType instanceof JSUnionType) {
      return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
    }

    // A template source whose first or last fragments already conflict with this type is rejected
    // without inference.
    if (elementType instanceof TypeScriptTemplateLiteralJSTypeImpl &&
        templateLiteralTypesDefinitelyUnrelated((TypeScriptTemplateLiteralJSTypeImpl)elementType, this)) {
      return false;
    }

    // During generic inference the slices are recorded as mappings instead of being checked.
    final boolean processingGenerics = JSGenericTypesEvaluator.isGenericProcessingInProgress(processingContext);
    if (processingGenerics) {
      return inferAndApplyGenerics(elementType, processingContext);
    }

    // Passes the inferred slices and this type's slot types, together with the per-slot check, to
    // TypeScriptTypeRelations.everyType.
    final List<JSType> types = inferTypesFromTemplateLiteralType(elementType);
    return TypeScriptTypeRelations.everyType(types, myTypes, (t, e) -> isValidTypeForTemplateLiteralPlaceholder(t, e, processingContext));
  }

  /**
   * Compares only the overlapping part of the leading fragments and of the trailing fragments.
   * `ab${X}` against `ac${Y}` compares "ab" with "ac" and is unrelated, while `a${X}` against
   * `ab${Y}` compares "a" with "a" and goes on. Empty text lists count as unrelated.
   */
  private static boolean templateLiteralTypesDefinitelyUnrelated(@NotNull TypeScriptTemplateLiteralJSTypeImpl source,
                                                                 @NotNull TypeScriptTemplateLiteralJSTypeImpl target) {
    final List<String> sourceTexts = source.getTexts();
    final List<String> targetTexts = target.getTexts();
    final String firstFragment = ContainerUtil.getFirstItem(sourceTexts);
    final String firstTargetFragment = ContainerUtil.getFirstItem(targetTexts);
    final String lastFragment = ContainerUtil.getLastItem(sourceTexts);
    final String lastTargetFragment = ContainerUtil.getLastItem(targetTexts);
    if (firstFragment == null || firstTargetFragment == null || lastFragment == null || lastTargetFragment == null) {
      return true;
    }

    final int prefixLength = Math.min(firstFragment.length(), firstTargetFragment.length());
    final int suffixLength = Math.min(lastFragment.length(), lastTargetFragment.length());

    return !firstFragment.substring(0, prefixLength).equals(firstTargetFragment.substring(0, prefixLength)) ||
           !lastFragment.substring(lastFragment.length() - suffixLength).equals(lastTargetFragment.substring(lastTargetFragment.length() - suffixLength));
  }

  /**
   * Each slot that is an applying generic parameter maps its id to the slice at the same index, or
   * to never when fewer slices were inferred. Returns false when there are no slices or when any
   * mapped slice is never; the mappings are recorded either way.
   */
  private boolean inferAndApplyGenerics(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    final List<JSType> types = inferTypesFromTemplateLiteralType(elementType);
    boolean inferred = !types.isEmpty();

    final JSGenericMappings mappings = JSGenericTypesEvaluator.getGenericMappings(processingContext);

    assert mappings != null;

    final MultiMap<JSTypeGenericId, JSType> map = mappings.getMapping();
    final JSType never = JSNamedTypeFactory.createNeverType(getSource());


    for (int i = 0; i < myTypes.size(); i++) {
      final JSGenericParameterImpl param = ObjectUtils.tryCast(myTypes.get(i), JSGenericParameterImpl.class);
      if (param == null || !param.isApplying()) continue;

      final JSType inferredType = ContainerUtil.getOrElse(types, i, never);
      if (inferredType instanceof TypeScriptNeverType) {
        inferred = false;
      }
      map.putValue(param.getGenericId(), inferredType);
    }
    return inferred;
  }

  private static boolean isValidTypeForTemplateLiteralPlaceholder(@NotNull JSType source,
                                                                  @NotNull JSType target,
                                                                  @NotNull ProcessingContext processingContext) {
    // The slot is checked through its base constraint when it has one, so a parameter constrained
    // to number is checked as number.
    final JSType baseConstraint = TypeScriptTypeRelations.getBaseConstraintOfType(target, target.getSourceElement());
    if (baseConstraint != null) {
      target = baseConstraint;
    }

    // An identical type, an any slot or a non-literal string slot accepts any slice.
    if (source == target || (target instanceof JSAnyType) || (target instanceof JSStringType && !(target instanceof JSStringLiteralTypeImpl))) {
      return true;
    }

    // A string literal slice must spell a value of the slot's type. "42" fits number because it
    // lexes as one numeric literal, bigint is checked as "42n", and boolean needs exactly "true"
    // or "false".
    if (source instanceof JSStringLiteralTypeImpl && isPlaceholderType(target)) {
      final String literal = getTemplateStringForType(source);
      return (((target instanceof JSNumberType && isValidNumberString(literal)) ||
               (target instanceof JSBigIntType && isValidNumberString(literal + "n")) ||
               (target instanceof JSBooleanType && (literal.equals("true") || literal.equals("false"))) ||
               (target instanceof JSUndefinedType && (literal.equals("undefined"))) ||
               (target instanceof JSNullType && (literal.equals("null")))));
    }
    else if (source instanceof JSTemplateLiteralType) {
      // A template slice fits only when it is a bare `${T}`, and then T itself is checked against
      // the slot.
      final List<String> texts = ((JSTemplateLiteralType)source).getTexts();
      final List<JSType> types = ((JSTemplateLiteralType)source).getTypes();
      return texts.size() == 2 && texts.get(0).isEmpty() && texts.get(1).isEmpty() && target.isDirectlyAssignableType(ContainerUtil.getFirstItem(types), processingContext);
    }
    return target.isDirectlyAssignableType(source, processingContext);
  }

  private static boolean isPlaceholderType(@NotNull JSType target) {
    return target instanceof JSNumberType ||
           target instanceof JSBigIntType ||
           target instanceof JSBooleanType ||
           target instanceof JSUndefinedType ||
           target instanceof JSNullType;
  }

  /**
   * Returns one slice per slot of this type, or an empty list when the source cannot be matched.
   * When the texts are identical the source slots pair up directly, with non-string-like ones
   * wrapped as `${T}`.
   */
  private @NotNull List<JSType> inferTypesFromTemplateLiteralType(@NotNull JSType source) {
    if (source instanceof JSStringLiteralTypeImpl) {
      return inferFromLiteralPartsToTemplateLiteral(Collections.singletonList(getTemplateStringForType(source)), Collections.emptyList(), source.getSource());
    }

    if (source instanceof JSTemplateLiteralType) {
      final List<String> texts1 = ((JSTemplateLiteralType)source).getTexts();
      final List<JSType> types1 = ((JSTemplateLiteralType)source).getTypes();
      if (!checkTypeInvariant(texts1, types1, source.getSource())) {
        return Collections.emptyList();
      }

      if (getTexts().equals(texts1)) {
        return ContainerUtil.map(types1, s -> getStringLikeTypeForType(s));
      }
      else {
        return inferFromLiteralPartsToTemplateLiteral(texts1, types1, source.getSource());
      }
    }
    return Collections.emptyList();
  }

  /**
   * Any, never and string-like types pass through. Others are wrapped through createType, so the
   * literal 1 becomes "1" and number becomes `${number}`.
   */
  private static @NotNull JSType getStringLikeTypeForType(@NotNull JSType s) {
    return s instanceof JSAnyType ||
           s instanceof TypeScriptNeverType ||
           TypeScriptTypeRelations.isStringLike(s)
           ? s
           : createType(EMPTY_TEXTS, Collections.singletonList(s), false, s.getSource());
  }

  /**
   * Matches the source texts against this type's fragments from left to right. Example: target
   * `${A}-${B}` with texts ["","-",""] and source "x-y-z": the search for "-" finds offset 1,
   * which gives slice "x" and moves the cursor to 2. The final slice is then "y-z", so the result
   * is ["x","y-z"].
   */
  private @NotNull List<JSType> inferFromLiteralPartsToTemplateLiteral(@NotNull List<String> sourceTexts,
                                                                            @NotNull List<JSType> sourceTypes,
                                                                            @NotNull JSTypeSource source) {
    if (sourceTexts.isEmpty()) {
      return Collections.emptyList();
    }

    List<String> targetTexts = getTexts();
    List<JSType> targetTypes = getTypes();

    if (!checkTypeInvariant(targetTexts, targetTypes, source)) {
      return Collections.emptyList();
    }

    final int sourceLastIndex = sourceTexts.size() - 1;
    final String sourceFirstText = sourceTexts.get(0);
    final String sourceLastText = sourceTexts.get(sourceLastIndex);
    final int targetLastIndex = targetTexts.size() - 1;
    final String targetFirstText = targetTexts.get(0);
    final String targetLastText = targetTexts.get(targetLastIndex);


    // The source must start with the target's leading fragment and end with its trailing one. A
    // plain literal source must also be long enough that this prefix and suffix do not overlap.
    if ((sourceLastIndex == 0 && (sourceFirstText.length() < targetFirstText.length() + targetLastText.length())) ||
        !sourceFirstText.startsWith(targetFirstText) ||
        !sourceLastText.endsWith(targetLastText)) {
      return Collections.emptyList();
    }

    final String remainingEndText = sourceLastText.substring(0, sourceLastText.length() - targetLastText.length());

    if (LOG.isTraceEnabled()) {
      traceTemplateTypeOperation("infer:source", sourceTexts, sourceTypes, source);
      traceTemplateTypeOperation("infer:target", targetTexts, targetTypes, getSource());
    }

    // The cursor starts just past the target's leading fragment.
    InferenceState state = new InferenceState(0, targetFirstText.length(), sourceTexts, sourceTypes, remainingEndText, sourceLastIndex, getSource());

    // Only the inner fragments act as delimiters; the trailing one is already cut off in
    // remainingEndText.
    for (int ti = 1; ti < targetLastIndex; ti++) {
      final String delim = targetTexts.get(ti);
      // The earliest occurrence wins, searching across later source texts, so the slot before the
      // delimiter takes the shortest possible slice.
      if (!delim.isEmpty()) {
        int s = state.mySeg;
        int p = state.myPos;

        findNext:
        while (true) {
          p = state.getSourceText(s).indexOf(delim, p);
          if (p >= 0) {
            state.addMatch(s, p);
            state.myPos += delim.length();
            break findNext;
          }
          s++;
          // A delimiter that is found in no remaining text means there is no match.
          if (s == sourceTexts.size()) return Collections.emptyList();
          p = 0;
        }
      }
      else if (state.myPos < state.getSourceText(state.mySeg).length()) {
        state.addMatch(state.mySeg, state.myPos + 1);
      }
      else if (state.mySeg >= sourceLastIndex) {
        return Collections.emptyList();
      }
      else {
        // The slot takes the rest of the current text plus the following source type, which gives
        // `rest${T}`.
        state.addMatch(state.mySeg + 1, 0);
      }
    }
    // The last slot takes everything up to the end of the trimmed end text.
    state.addMatch(sourceLastIndex, state.getSourceText(sourceLastIndex).length());
    return state.myMatches;
  }

  /**
   * Accepts an optional minus followed by exactly one TypeScript numeric literal token. Any
   * further token makes the result false, and so does an empty string.
   */
  private static boolean isValidNumberString(@NotNull String literal) {
    final JSFlexAdapter lexer = new JSFlexAdapter(DialectOptionHolder.TS);
    lexer.start(literal);


    boolean valid = false;

    if (lexer.getTokenType() == JSTokenTypes.MINUS) {
      lexer.advance();
    }

    if (lexer.getTokenType() == JSTokenTypes.NUMERIC_LITERAL) {
      lexer.advance();
      valid = lexer.getTokenType() == null;
    }

    return valid;
  }

}
