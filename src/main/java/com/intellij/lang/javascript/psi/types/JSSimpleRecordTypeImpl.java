/*
 * Record type whose copies stay of this class. createInstance either reuses this instance's
 * already split member collections under a new source, or rebuilds from a new member list.
 */
package com.intellij.lang.javascript.psi.types;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The record of an object literal, built from its own members only.
 */
public class JSSimpleRecordTypeImpl extends JSRecordTypeImpl {
  public JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends TypeMember> typeMembers) {
    super(source, typeMembers);
  }

  public JSSimpleRecordTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  /**
   * Takes the split collections as they are, letting copies share them instead of recomputing
   * them.
   */
  protected JSSimpleRecordTypeImpl(@NotNull JSTypeSource source,
                                   @NotNull List<TypeMember> allTypeMembers,
                                   @NotNull List<CallSignature> callSignatures,
                                   @NotNull List<IndexSignature> indexSignatures,
                                   @NotNull Map<String, PropertySignature> properties,
                                   @NotNull Map<String, PropertySignature> privateProperties,
                                   @NotNull List<PropertySignature> computedProperties,
                                   boolean isWeakType) {
    super(source, allTypeMembers, callSignatures, indexSignatures, properties, privateProperties, computedProperties, isWeakType);
  }

  @Override
  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source, @NotNull List<TypeMember> newMembers,
                                                     boolean membersChanged, boolean strictnessOnly) {
    if (!membersChanged) {
      // Members unchanged: only the source differs, so all collections and the weak-type flag are
      // carried over.
      return new JSSimpleRecordTypeImpl(source, myAllTypeMembers, myCallSignatures, myIndexSignatures, myProperties,
                                        myPrivateProperties, myComputedProperties, myIsWeakType);
    }
    // Members changed: starts again from the new list through the list-taking constructor.
    return new JSSimpleRecordTypeImpl(source, newMembers);
  }
}
