package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeContext;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.JSTypeVisitor;
import com.intellij.lang.javascript.psi.types.structure.JSTypeStructure;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type of the JavaScript family: immutable, built from its source, compared structurally.
 */
public interface JSType extends UserDataHolder, JSTypeStructure {
  enum TypeTextFormat {
    /** Text shown to a user. */
    PRESENTABLE,
    /** Text that can be written back into code of the type's dialect. */
    CODE,
    /** The bare name, without arguments or qualifiers that only decorate it. */
    SIMPLE,
    /** Text of the resolved form, used as a key. */
    RESOLVED
  }

  /**
   * A key for values cached per resolved type id.
   */
  final class LocalTypeKey extends Key<JSType> {
    /**
     * Private, so keys come only from createLocalTypeKey.
     */
    private LocalTypeKey(@NotNull String name) {
      super(name);
    }
  }

  static @NotNull LocalTypeKey createLocalTypeKey(@NotNull String name) {
    // Each call makes a new key instance, even for the same name.
    return new LocalTypeKey(name);
  }

  static boolean isEquivalentToSafe(@Nullable JSType type1, @Nullable JSType type2,
                                    @Nullable ProcessingContext context, boolean allowResolve) {
    // The same reference, both null included, is equivalent without calling isEquivalentTo.
    if (type1 == type2) return true;
    // Exactly one null is never equivalent.
    if (type1 == null || type2 == null) return false;
    return type1.isEquivalentTo(type2, context, allowResolve);
  }

  @NotNull JSType asJSType();

  @NotNull JSTypeSource getSource();

  default @Nullable PsiElement getSourceElement() {
    // Source element, strictness and dialect all come from getSource(), so withNewSource changes
    // them together.
    return getSource().getSourceElement();
  }

  default boolean isSourceStrict() {
    return getSource().isStrict();
  }

  default boolean isTypeScript() {
    return getSource().isTypeScript();
  }

  default boolean isJavaScript() {
    return getSource().isJavaScript();
  }

  default boolean isEcma() {
    return getSource().isEcma();
  }

  @NotNull JSTypeContext getTypeContext();

  @NotNull String getTypeText(@NotNull TypeTextFormat format);

  default @NotNull String getTypeText() {
    // Defaults to the presentable format.
    return getTypeText(TypeTextFormat.PRESENTABLE);
  }

  void buildTypeText(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder);

  boolean isEquivalentTo(@Nullable JSType type, @Nullable ProcessingContext context, boolean allowResolve);

  default boolean isEquivalentTo(@Nullable JSType type, @Nullable ProcessingContext context) {
    // The two-argument form always allows resolving.
    return isEquivalentTo(type, context, true);
  }

  boolean isDirectlyAssignableType(@NotNull JSType elementType, @Nullable ProcessingContext processingContext);

  /**
   * Expands the evaluable and generic parts of the type where its own source is.
   */
  @NotNull JSType substitute();

  @NotNull JSType substitute(@Nullable PsiElement location);

  @NotNull JSType substitute(@NotNull ProcessingContext processingContext);

  @NotNull JSType substitute(@NotNull JSTypeSubstitutionContext context);

  /**
   * Like {@link #substitute()}, but also expands the parts that are kept lazy by default.
   */
  default @NotNull JSType substituteCompletely() {
    // The default expands no more than substitute().
    return substitute();
  }

  @NotNull JSRecordType asRecordType();

  default @NotNull JSRecordType asRecordType(@Nullable PsiElement location) {
    // Substitutes at the given location first, then takes the record form of the result.
    return substitute(location).asRecordType();
  }

  /**
   * Rebuilds the type from the bottom up: every nested type is transformed first, then the rebuilt type itself.
   */
  @NotNull JSType transformTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform);

  void accept(@NotNull JSTypeVisitor visitor);

  void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor);

  /**
   * Equality of the id means equivalence without resolving. See JSResolvedTypeId.
   */
  @NotNull JSResolvedTypeId getResolvedTypeId();

  /**
   * A value computed once for all types with the same resolved id, while resolve results don't change.
   */
  @NotNull JSType getResolveCachedType(@NotNull Supplier<? extends JSType> supplier, @NotNull LocalTypeKey key);

  @NotNull JSType copyWithStrict(boolean isStrict);

  @NotNull JSType withNewSource(@NotNull JSTypeSource source);

  void serialize(@NotNull StringBuilder outputStream);
}
