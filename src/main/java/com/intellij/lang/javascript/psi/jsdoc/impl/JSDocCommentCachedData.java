/*
 * Collects what the tags of one doc comment say, in mutable fields that JSDocCommentImpl hands to
 * a JSDocCommentCachedDataBuilder and then keeps in its cache. Setters and getters are
 * package-private, so only code in this package writes it, and getters return the live collections
 * rather than copies. Multi-valued facts go into insertion-ordered maps and sets so that tag order
 * survives, while single values take the last write. toString prints each field that differs from
 * its starting value.
 */
package com.intellij.lang.javascript.psi.jsdoc.impl;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.openapi.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the tags of a doc comment say about the documented element.
 */
final class JSDocCommentCachedData {
  /**
   * Typedef namepath to its type, which may be null; a second typedef of the same namepath
   * replaces the type but keeps the first position, as LinkedHashMap does.
   */
  private final Map<String, String> myTypedefs = new LinkedHashMap<>();
  /**
   * Type parameter names with nullable constraints in order of addition; repeats are kept, unlike
   * in the sets below.
   */
  private final List<Pair<@NotNull String, @Nullable String>> myGenericParameters = new ArrayList<>();
  /**
   * Base types, ordered and free of duplicates; static base types are held apart in the next set.
   */
  private final Set<String> myBaseTypes = new LinkedHashSet<>();
  private final Set<String> myStaticBaseTypes = new LinkedHashSet<>();
  /**
   * Parameter and property types keyed by qualified name; as with typedefs, a repeated name
   * replaces the type in place.
   */
  private final Map<JSQualifiedName, String> myParameters = new LinkedHashMap<>();
  private final Map<JSQualifiedName, String> myProperties = new LinkedHashMap<>();
  /**
   * Optional markers and default values keyed like myParameters; nothing here requires the name to
   * be in myParameters as well.
   */
  private final Set<JSQualifiedName> myOptionalParameters = new LinkedHashSet<>();
  private final Map<JSQualifiedName, String> myDefaultValues = new LinkedHashMap<>();
  /**
   * Single-valued facts: null means no tag set them, and a later setter call overwrites an earlier
   * one.
   */
  private @Nullable String myType;
  private @Nullable String myReturnType;
  private @Nullable String myThisType;
  private @Nullable String myEnumType;
  private @Nullable String myAlias;
  private @Nullable String myExplicitName;
  private @Nullable String myLendsTagValue;
  private @Nullable String myDeprecationMessage;
  private @Nullable String mySinceMessage;
  private @Nullable JSQualifiedName myClassName;
  private @Nullable JSQualifiedName myNamespace;
  private @Nullable JSAttributeList.AccessType myAccessType;
  private @Nullable JSDocComment.BrowserFamily myBrowserFamily;
  /**
   * Starts as JSContext.UNKNOWN, which toString treats as unset.
   */
  private @NotNull JSContext myContext = JSContext.UNKNOWN;
  /**
   * Flags start false; most setters only turn them on, while myHasConstructorLikeTag and
   * myIsMember have setters taking a value that can turn them back off.
   */
  private boolean myIsClassExplicitly;
  private boolean myHasConstructorLikeTag;
  private boolean myHasConstructsTag;
  private boolean myHasNamespaceTag;
  private boolean myHasGlobalTag;
  private boolean myHasInstanceTag;
  private boolean myHasDeprecatedTag;
  private boolean myHasAbstractTag;
  private boolean myHasConstTag;
  private boolean myIsInterface;
  private boolean myIsMember;
  private boolean mySeemsToBeFunction;

  /**
   * A null namepath is dropped, so every entry has a key, while a null type is stored as it is.
   */
  void addTypedef(@Nullable String namepath, @Nullable String type) {
    if (namepath != null) myTypedefs.put(namepath, type);
  }

  @NotNull Map<String, String> getTypedefs() {
    return myTypedefs;
  }

  /**
   * Nameless type parameters are skipped; a null constraint is kept as the second element of the
   * pair.
   */
  void addGenericParameter(@Nullable String name, @Nullable String constraint) {
    if (name != null) myGenericParameters.add(Pair.create(name, constraint));
  }

  /**
   * Returns the list itself, so JSDocCommentImpl.getGenericParameters exposes the cached list and
   * any change to it alters the cache.
   */
  @NotNull List<Pair<@NotNull String, @Nullable String>> getGenericParameters() {
    return myGenericParameters;
  }

  void addBaseType(@NotNull String type) {
    myBaseTypes.add(type);
  }

  void addStaticBaseType(@NotNull String type) {
    myStaticBaseTypes.add(type);
  }

  /**
   * Null names are skipped here and in addProperty alike.
   */
  void addParameter(@Nullable JSQualifiedName name, @Nullable String type) {
    if (name != null) myParameters.put(name, type);
  }

  void addProperty(@Nullable JSQualifiedName name, @Nullable String type) {
    if (name != null) myProperties.put(name, type);
  }

  void setOptional(@NotNull JSQualifiedName parameter) {
    myOptionalParameters.add(parameter);
  }

  /**
   * A later default for the same parameter replaces the earlier one.
   */
  void addDefaultValue(@NotNull JSQualifiedName parameter, @NotNull String value) {
    myDefaultValues.put(parameter, value);
  }

  void setType(@Nullable String type) {
    myType = type;
  }

  void setReturnType(@Nullable String type) {
    myReturnType = type;
  }

  void setThisType(@Nullable String type) {
    myThisType = type;
  }

  void setEnumType(@Nullable String type) {
    myEnumType = type;
  }

  void setAlias(@Nullable String alias) {
    myAlias = alias;
  }

  void setExplicitName(@Nullable String name) {
    myExplicitName = name;
  }

  void setLendsTagValue(@Nullable String value) {
    myLendsTagValue = value;
  }

  void setDeprecationMessage(@Nullable String message) {
    myDeprecationMessage = message;
  }

  void setSinceMessage(@Nullable String message) {
    mySinceMessage = message;
  }

  void setClassName(@Nullable JSQualifiedName className) {
    myClassName = className;
  }

  @Nullable JSQualifiedName getClassName() {
    return myClassName;
  }

  void setNamespace(@Nullable JSQualifiedName namespace) {
    myNamespace = namespace;
  }

  /**
   * Takes only non-null values, so once set the access type cannot be cleared through this class.
   */
  void setAccessType(@NotNull JSAttributeList.AccessType accessType) {
    myAccessType = accessType;
  }

  void setBrowserFamily(@NotNull JSDocComment.BrowserFamily family) {
    myBrowserFamily = family;
  }

  void setContext(@NotNull JSContext context) {
    myContext = context;
  }

  @NotNull JSContext getContext() {
    return myContext;
  }

  void setIsClassExplicitly() {
    myIsClassExplicitly = true;
  }

  /**
   * Unlike the one-way flag setters, this can clear the flag again.
   */
  void setHasConstructorLikeTag(boolean value) {
    myHasConstructorLikeTag = value;
  }

  void setHasConstructsTag() {
    myHasConstructsTag = true;
  }

  void setHasNamespaceTag() {
    myHasNamespaceTag = true;
  }

  void setHasGlobalTag() {
    myHasGlobalTag = true;
  }

  void setHasInstanceTag() {
    myHasInstanceTag = true;
  }

  void setHasDeprecatedTag() {
    myHasDeprecatedTag = true;
  }

  void setHasAbstractTag() {
    myHasAbstractTag = true;
  }

  void setHasConstTag() {
    myHasConstTag = true;
  }

  void setIsInterface() {
    myIsInterface = true;
  }

  void setIsMember(boolean value) {
    myIsMember = value;
  }

  void setSeemsToBeFunction() {
    mySeemsToBeFunction = true;
  }

  /**
   * What the tags set, one `name=value` a field, in declaration order: fields left empty, null or false are left out.
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    // Reads every declared field by reflection, so a field added later is printed without touching
    // this method.
    for (Field field : getClass().getDeclaredFields()) {
      Object value;
      try {
        // Reading private fields succeeds because the reflective call comes from this same class;
        // the catch only rethrows the checked exception unchecked.
        value = field.get(this);
      }
      catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
      // Skips each field still at its starting value: null, false, the UNKNOWN context, or an
      // empty collection or map.
      if (value == null || Boolean.FALSE.equals(value) || value == JSContext.UNKNOWN ||
          value instanceof Collection<?> c && c.isEmpty() || value instanceof Map<?, ?> m && m.isEmpty()) {
        continue;
      }
      // Drops the first two characters, the my prefix, and lower-cases the next one, so
      // myHasDeprecatedTag prints as hasDeprecatedTag; each field name therefore needs a
      // two-letter prefix and at least one more character.
      String name = field.getName().substring(2);
      result.append(result.isEmpty() ? "" : ", ").append(Character.toLowerCase(name.charAt(0))).append(name.substring(1));
      // True flags print as the bare name; other values add =value, so myType holding number
      // prints type=number.
      if (!Boolean.TRUE.equals(value)) result.append('=').append(value);
    }
    return result.toString();
  }
}
