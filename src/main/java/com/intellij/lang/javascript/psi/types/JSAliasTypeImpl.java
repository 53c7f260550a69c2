/*
 * Represents a type alias as a pair: the alias as written, which drives type text, hashing and
 * equivalence, and the expanded original, which drives assignability, record conversion, child
 * visiting and distribution. Transformations rebuild the pair only when the alias changes.
 * shouldPreserveAlias then decides whether the result stays wrapped or collapses to its bare
 * expansion. For generic aliases, assignability checks go through a recursion guard keyed on the
 * generic type, so self-referencing aliases do not recurse forever.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.ecmascript6.types.JSTypeHashCodeUtil;
import com.intellij.lang.javascript.frameworks.JSFrameworkSpecificHandler;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSAliasTypeImpl extends JSTypeBaseImpl implements JSWrapperType {

  @NotNull
  private final JSType myAlias;
  @NotNull
  private final JSType myOriginal;

  public JSAliasTypeImpl(@NotNull JSType alias, @NotNull JSType expanded, @NotNull JSTypeSource source) {
    super(source);
    myAlias = alias;
    myOriginal = expanded;
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              final @NotNull JSTypeSource newSource) {
    // The expansion is transformed only when the alias itself changes; if the alias comes back as
    // the same object, this instance is returned unchanged.
    JSType alias = getAlias();
    final JSType newAlias = JSTypeUtils.transformTypeHierarchySafe(alias, childTransform);
    if (newAlias != alias) {
      final JSType newOriginal = JSTypeUtils.transformTypeHierarchySafe(getOriginalType(), childTransform);
      // When the new expansion is not worth keeping under a name, the alias is dropped and the
      // transformed expansion is returned on its own.
      if (!shouldPreserveAlias(this, newOriginal)) {
        return newOriginal;
      }
      return new JSAliasTypeImpl(newAlias, newOriginal, newSource);
    }
    return this;
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, final @NotNull ProcessingContext processingContext) {
    // A non-null id means the alias is generic. The check then runs inside
    // computeGenericRecursiveTypes, paired with the id of the assigned type (its generic owner or
    // itself), and falls back to the expansion's own assignability.
    final JSType lId = getIdForGuard();
    if (lId != null) {
      JSType rId = JSGenericTypeImpl.getGenericOwnerIdOrSelfId(elementType);
      return JSRecursiveTypeUtil
        .computeGenericRecursiveTypes(lId, rId, elementType, processingContext, this::isDirectlyAssignableTypeWithOriginal);
    } else {
      return isDirectlyAssignableTypeWithOriginal(elementType, processingContext);
    }
  }

  /**
   * @return the generic type of the alias if it's a generic alias, so that it's included in the infinite recursion guard
   * while evaluating deeply recursive types; null otherwise
   */
  private @Nullable JSType getIdForGuard() {
    if (myAlias instanceof JSGenericTypeImpl) {
      return ((JSGenericTypeImpl)myAlias).getType();
    }
    return null;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(final @NotNull JSTypeSource source) {
    return new JSAliasTypeImpl(myAlias, myOriginal, source);
  }

  @Override
  protected void buildTypeTextImpl(final @NotNull JSType.TypeTextFormat format, final @NotNull JSTypeTextBuilder builder) {
    myAlias.buildTypeText(format, builder);
  }

  @Override
  public @NotNull JSType getOriginalType() {
    return myOriginal;
  }

  public @NotNull JSType getAlias() {
    return myAlias;
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return getOriginalType().asRecordType();
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    getOriginalType().accept(visitor);
  }

  /**
   * Hashing uses only the alias, which matches isEquivalentToWithSameClass comparing only aliases:
   * two aliases with equal names and different expansions hash alike.
   */
  @Override
  protected int hashCodeImpl() {
    return JSTypeHashCodeUtil.getHashCodeSafe(getAlias());
  }

  private boolean isDirectlyAssignableTypeWithOriginal(@NotNull JSType elementType,
                                                       @NotNull ProcessingContext processingContext) {
    return getOriginalType().isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    // The cast assumes the caller already checked that type has this class.
    return getAlias().isEquivalentTo(((JSAliasTypeImpl)type).getAlias(), context, allowResolve);
  }

  @Override
  public @NotNull JSType distributeType() {
    final JSType originalType = getOriginalType();
    if (originalType instanceof JSDistributedType) {
      final JSType afterType = ((JSDistributedType)originalType).distributeType();
      // If distribution leaves the expansion untouched, the alias wrapper is kept; otherwise the
      // distributed expansion is returned and the alias name is lost.
      return afterType == originalType ? this : afterType;
    } else {
      return this;
    }
  }

  /**
   * Preserves the alias when the processed type is a record type, a mapped type, or an alias chain
   * no deeper than ten. It also preserves it when a framework handler for the original's language
   * asks to. A null result always returns false, before any handler is consulted.
   */
  @Contract(pure = true, value = "_, null -> false")
  public static boolean shouldPreserveAlias(@NotNull JSType original, @Nullable JSType afterProcessing) {
    return afterProcessing != null && (afterProcessing instanceof JSRecordType ||
                                       afterProcessing instanceof TypeScriptMappedJSTypeImpl ||
                                       (afterProcessing instanceof JSAliasTypeImpl && !isAliasDepthExceeded((JSAliasTypeImpl)afterProcessing))
                                       || shouldPreserveAliasForArbitraryType(original));
  }

  private static boolean shouldPreserveAliasForArbitraryType(@NotNull JSType type) {
    // Without a source element no language can be found, so no handler is asked and the answer is
    // false.
    PsiElement element = type.getSourceElement();
    if (element != null) {
      for (JSFrameworkSpecificHandler frameworkSupport :
        JSFrameworkSpecificHandler.EP_NAME.allForLanguage(DialectDetector.languageOfElement(element))) {
        if (frameworkSupport.shouldPreserveAlias(type)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Counts one step per unwrapped alias. For ten nested aliases, the tenth unwrap reaches a
   * non-alias with i at 10 and the result is false. An eleventh nested alias pushes i to 11 and
   * returns true.
   */
  private static boolean isAliasDepthExceeded(@NotNull JSAliasTypeImpl processing) {
    JSType type = processing;
    int i = 0;
    while (type instanceof JSAliasTypeImpl) {
      type = ((JSAliasTypeImpl)type).getOriginalType();
      if ((++i) > 10) {
        return true;
      }
    }
    return false;
  }
}
