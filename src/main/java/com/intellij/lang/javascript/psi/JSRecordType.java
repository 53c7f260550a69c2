package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The structural form of a type: its properties, call and construct signatures and index signatures.
 */
public interface JSRecordType extends JSType {
  @NotNull List<TypeMember> getTypeMembers();

  boolean hasProperty(@NotNull String name);

  @Nullable PropertySignature findPropertySignature(@NotNull String name);

  @Nullable PropertySignature findPrivatePropertySignature(@NotNull String name, int depth);

  /**
   * A computed member whose key is the given type, such as a unique symbol.
   */
  default @Nullable PropertySignature findComputedPropertySignatureByKeyType(@NotNull JSType keyType) {
    // Only properties that are also computed members can match. The first one whose key type is
    // equivalent without resolving is returned.
    for (PropertySignature property : getProperties()) {
      if (property instanceof ComputedMember) {
        JSType type = ((ComputedMember)property).getTypeForComputedName();
        // A computed member with a null key type is skipped.
        if (type != null && type.isEquivalentTo(keyType, null, false)) return property;
      }
    }
    return null;
  }

  @Nullable IndexSignature findIndexer(@NotNull IndexSignatureKind kind);

  @Nullable IndexSignature findIndexer(@NotNull Class<? extends JSType> parameterTypeClass);

  @NotNull List<IndexSignature> getIndexSignatures();

  @NotNull List<CallSignature> getCallSignatures();

  @NotNull Set<String> getPropertyNames();

  @NotNull Collection<PropertySignature> getProperties();

  boolean hasMembers();

  boolean hasProperties();

  boolean hasIndexers();

  /**
   * A weak type has only optional properties and no signatures.
   */
  boolean isWeak();

  /**
   * Index signatures are looked up by key kind: string or number.
   */
  enum IndexSignatureKind {
    STRING, NUMBER
  }

  enum MemberSourceKind {
    Default, Union, Intersection, Mapped, TypeKey;

    /**
     * Members that no declaration of their own stands for: they are built from other members or from keys.
     */
    public boolean isMapped() {
      // Only Mapped and TypeKey count as mapped. Default, Union and Intersection return false.
      return this == Mapped || this == TypeKey;
    }
  }

  /**
   * The declarations a member was built from.
   */
  interface MemberSource {
    /**
     * The declaration when there is exactly one, else null.
     */
    @Nullable PsiElement getSingleElement();

    @NotNull List<PsiElement> getAllSourceElements();

    @NotNull MemberSourceKind getSourceKind();
  }

  /**
   * Any member of a record type. copyTypeHierarchy returns a copy with the member's types
   * transformed.
   */
  interface TypeMember {
    @NotNull MemberSource getMemberSource();

    @NotNull TypeMember copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform);

    void appendMemberPresentation(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder,
                                  @NotNull String typeSeparator, char quote);

    void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor);

    /**
     * allowResolve false compares structure without resolving references.
     */
    boolean isEquivalentTo(@Nullable TypeMember other, @Nullable ProcessingContext processingContext, boolean allowResolve);

    int getMemberHashCode();

    /**
     * The type of the key this member is found under, or null when it has none.
     */
    @Nullable JSType getKeyType();
  }

  interface PropertySignature extends TypeMember, JSTypeHolder {
    /**
     * One shared, immutable empty map.
     */
    Map<String, PropertySignature> EMPTY_MAP = Collections.emptyMap();

    @NotNull String getMemberName();

    @Override
    @Nullable JSType getJSType();

    boolean isOptional();

    /**
     * Whether the property is readonly.
     */
    boolean isConst();

    default @Nullable JSType getSetterJSType() {
      // The type accepted on write defaults to the type read. It differs only where an
      // implementation overrides it.
      return getJSType();
    }

    /**
     * The type as read, which an optional property widens with undefined.
     */
    default @Nullable JSType getJSTypeWithOptionality() {
      return getJSType();
    }

    /**
     * Whether the name is an ECMAScript private name, written with '#'.
     */
    default boolean isPrivateName() {
      return false;
    }

    /**
     * How many classes up the private name is declared: private names of a nested class don't clash with outer ones.
     */
    default int getPrivateNameDepth() {
      return 0;
    }

    default boolean isNumericKey() {
      return false;
    }

    default boolean hasValidName() {
      return true;
    }

    default @NotNull JSAttributeList.AccessType getAccessType() {
      // Members default to PUBLIC, unlike JSPsiElementBase, which defaults to PACKAGE_LOCAL.
      return JSAttributeList.AccessType.PUBLIC;
    }

    /**
     * Narrowed return type: a copy is still a PropertySignature.
     */
    @Override
    @NotNull PropertySignature copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform);
  }

  /**
   * A property that is a method.
   */
  interface FunctionMember extends PropertySignature {
  }

  /**
   * A member whose name is computed, such as [Symbol.iterator].
   */
  interface ComputedMember extends TypeMember {
    /**
     * May be null. findComputedPropertySignatureByKeyType then skips this member.
     */
    @Nullable JSType getTypeForComputedName();

    /**
     * The text of the computed name, such as {@code Symbol.iterator}.
     */
    @NotNull String getNameRef();
  }

  interface CallSignature extends TypeMember {
    /**
     * Whether this is a construct signature.
     */
    boolean hasNew();

    @NotNull JSFunctionType getFunctionType();

    default @NotNull List<JSParameterTypeDecorator> getParameterTypeDecorators() {
      // Parameters and return type are read from the function type, so they always agree with it.
      return getFunctionType().getParameters();
    }

    default @Nullable JSType getReturnType() {
      return getFunctionType().getReturnType();
    }

    @Override
    default @Nullable JSType getKeyType() {
      // Call and construct signatures are never found under a key.
      return null;
    }

    /**
     * Narrowed return type: a copy is still a CallSignature.
     */
    @Override
    @NotNull CallSignature copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform);
  }

  interface IndexSignature extends TypeMember {
    /**
     * The key type, e.g. string in {[k: string]: number}, where getMemberType gives number.
     */
    @NotNull JSType getMemberParameterType();

    @NotNull JSType getMemberType();

    /**
     * Whether the signature stands for a computed member whose name is not known.
     */
    boolean isForComputedProperty();

    /**
     * Narrowed return type: a copy is still an IndexSignature.
     */
    @Override
    @NotNull IndexSignature copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform);
  }
}
