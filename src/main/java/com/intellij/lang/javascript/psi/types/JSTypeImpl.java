/*
 * A type that refers to a declaration by its name, with a flag for local names; its text is the
 * name itself. The serialized form stores the name and then the flag after the JSNamedType state,
 * and the reading constructor and serialize must keep that order. Resolution asks the dialect's
 * import handler for the name at the source element. Substitution expands an alias found that way
 * while guarding against alias cycles. Equality needs the same name and, for two TypeScript types,
 * the same scope unless the context asks to skip it.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.dialects.JSDialectSpecificHandlersFactory;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.resolve.JSTypeResolveResult;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumLiteralType;
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptEnumNumberLiteralType;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type given by the name of a declaration, such as a class, an interface or a type alias.
 */
public class JSTypeImpl extends JSNamedType implements JSResolvableType {
  private final @NotNull String myName;
  private final boolean myIsLocal;

  public JSTypeImpl(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context) {
    // Names are non-local unless stated.
    this(name, source, context, false);
  }

  public JSTypeImpl(@NotNull String name, @NotNull JSTypeSource source, @NotNull JSTypeContext context, boolean isLocal) {
    super(source, context);
    myName = name;
    myIsLocal = isLocal;
  }

  /**
   * Reads the name and the flag in the order serialize writes them, so changing one side without
   * the other breaks stored types.
   */
  public JSTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
    myName = JSTypeSerializer.readString(inputStream);
    myIsLocal = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
    JSTypeSerializer.writeString(myName, outputStream);
    JSTypeSerializer.writeBoolean(myIsLocal, outputStream);
  }

  @Override
  public boolean isLocal() {
    return myIsLocal;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append(myName);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSTypeImpl(myName, source, getTypeContext(), myIsLocal);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSTypeImpl other = (JSTypeImpl)type;
    // The name is compared first; the superclass comparison must also hold.
    if (!myName.equals(other.myName) || !super.isEquivalentToWithSameClass(type, context, allowResolve)) return false;
    // With EQ_SKIP_SCOPE set, equal names and the superclass check are enough.
    if (context != null && Boolean.TRUE.equals(context.get(JSTypeBaseImpl.EQ_SKIP_SCOPE))) return true;
    // Scopes matter only when both types are TypeScript: a TypeScript name equals a JavaScript one
    // with the same name whatever their scopes.
    return !isTypeScript() || !other.isTypeScript() || Objects.equals(getScopeId(), other.getScopeId());
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    JSTypeCastUtil.AssignableResult result = isDirectlyAssignableTypeCommon(elementType, processingContext);
    if (result.isStrict()) return result.isAssignable();
    // When the common rules leave the answer open, the dialect's type helper decides for named
    // types.
    return getTypeHelper().isAssignableToNamedType(this, elementType, processingContext);
  }

  @Override
  public @NotNull JSResolvedTypeInfo resolveType() {
    PsiElement sourceElement = getSourceElement();
    // Without a valid source element there is nothing to resolve against, so the info holds the
    // bare name and no elements.
    if (isSourceElementNotValid(sourceElement)) {
      return new JSResolvedTypeInfoImpl(myName, List.of());
    }
    JSTypeResolveResult result = JSDialectSpecificHandlersFactory.forElement(sourceElement).getImportHandler()
      .resolveMainElementName(myName, sourceElement, isStaticOrInstance());
    return new JSResolvedTypeInfoImpl(result.getQualifiedName(), result.getElements());
  }

  /**
   * The name of a TypeScript type alias or of a JSDoc typedef expands to the type the alias stands for.
   */
  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType aliased = resolveType().getAliasedType();
    // A name that is not an alias returns this, which ends the substitution loop in substitute.
    return aliased != null ? expandAlias(this, aliased, context) : this;
  }

  /**
   * The aliased type substituted in the context, kept under the alias where {@link JSAliasTypeImpl#shouldPreserveAlias}
   * says so; the alias itself when the expansion comes back to it.
   */
  static @NotNull JSType expandAlias(@NotNull JSType alias, @NotNull JSType aliased, @NotNull JSTypeSubstitutionContext context) {
    // doPreventingRecursion gives null when this alias is already being expanded, so a cycle
    // through the alias stops and the alias itself is kept.
    JSType expanded = RecursionManager.doPreventingRecursion(Pair.create("alias", alias), false, () -> context.substituteNested(aliased));
    if (expanded == null) return alias;
    // JSAliasTypeImpl decides whether the result keeps the alias name; a wrapper carries the
    // alias's source.
    return JSAliasTypeImpl.shouldPreserveAlias(alias, expanded) ? new JSAliasTypeImpl(alias, expanded, alias.getSource()) : expanded;
  }

  public static boolean isSourceElementNotValid(@Nullable PsiElement sourceElement) {
    return sourceElement == null || !sourceElement.isValid();
  }

  /**
   * Whether a value of {@code elementType} fits an enum member type: the same member does, and any number fits a
   * numeric member; null when the element type is not one these rules speak of.
   */
  public static @Nullable Boolean isDirectlyAssignableEnum(@NotNull JSType enumType,
                                                           @NotNull JSType elementType,
                                                           @NotNull ProcessingContext processingContext) {
    // Equivalence is checked without resolving.
    if (enumType.isEquivalentTo(elementType, processingContext, false)) return Boolean.TRUE;
    // Any enum member literal that is not equivalent is rejected, even one from the same enum.
    if (elementType instanceof TypeScriptEnumLiteralType<?>) return Boolean.FALSE;
    if (enumType instanceof TypeScriptEnumNumberLiteralType && elementType instanceof JSNumberType) {
      // A plain number fits a numeric member, but a number literal fits only when it allows
      // widening. Example: a widening literal 5 gives true, and a fixed literal 5 gives false.
      return !(elementType instanceof JSLiteralType) || ((JSLiteralType)elementType).allowWidening();
    }
    // Null leaves the decision to the caller's other rules.
    return null;
  }

  public static @NotNull Stream<JSType> getFunctionTypesForNamedType(@NotNull JSType type,
                                                                     @NotNull ProcessingContext processingContext,
                                                                     boolean newCallSignatures) {
    // Call signatures are filtered by hasNew, so construct signatures come only when
    // newCallSignatures is set.
    return type.asRecordType().getCallSignatures().stream()
      .filter(signature -> signature.hasNew() == newCallSignatures)
      .map(signature -> signature.getFunctionType());
  }
}
