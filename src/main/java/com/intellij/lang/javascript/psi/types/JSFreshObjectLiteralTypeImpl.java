/*
 * Record type for a freshly created object literal that keeps its fresh class through copies that
 * leave members unchanged or change only strictness, and becomes a plain record otherwise.
 * Equivalence requires the same source element, and hashing uses only the source, so literals with
 * equal members from different elements stay distinct. Converting to a record, directly or through
 * asRecordTypeNoCache, builds a new simple record from the same source and members.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class JSFreshObjectLiteralTypeImpl extends JSSimpleRecordTypeImpl implements JSFreshObjectLiteralType {
  public JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source, @NotNull List<? extends TypeMember> typeMembers) {
    super(source, typeMembers);
  }

  /**
   * Reuses the already split member lists and weak flag, so a copy whose members did not change
   * skips rebuilding them.
   */
  private JSFreshObjectLiteralTypeImpl(@NotNull JSTypeSource source,
                                       @NotNull List<TypeMember> allTypeMembers,
                                       @NotNull List<CallSignature> callSignatures,
                                       @NotNull List<IndexSignature> indexSignatures,
                                       @NotNull Map<String, PropertySignature> properties,
                                       @NotNull List<PropertySignature> computedProperties,
                                       boolean isWeakType) {
    super(source, allTypeMembers, callSignatures, indexSignatures, properties, PropertySignature.EMPTY_MAP, computedProperties,
          isWeakType);
  }

  @Override
  public @NotNull JSRecordTypeImpl removeFreshness() {
    // The result is built from this literal's source and members but no longer has the fresh
    // class.
    return new JSSimpleRecordTypeImpl(getSource(), getTypeMembers());
  }

  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }

  @Override
  protected @NotNull JSRecordTypeImpl createInstance(@NotNull JSTypeSource source, @NotNull List<TypeMember> newMembers,
                                                     boolean membersChanged, boolean strictnessOnly) {
    // With changed members, a literal stays fresh only for a strictness-only change; any other
    // change yields a plain JSRecordTypeImpl. With unchanged members, the split tables are reused
    // under the new source.
    if (membersChanged) {
      return strictnessOnly ? new JSFreshObjectLiteralTypeImpl(source, newMembers) : new JSRecordTypeImpl(source, newMembers);
    } else {
      return new JSFreshObjectLiteralTypeImpl(source, myAllTypeMembers, myCallSignatures, myIndexSignatures, myProperties,
                                              myComputedProperties, myIsWeakType);
    }
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type, ProcessingContext processingContext, boolean allowResolve) {
    // Two fresh literals count as equivalent only when they come from the same source element
    // and their members are equivalent; this is consistent with hashCodeImpl.
    return Objects.equals(type.getSourceElement(), getSourceElement()) &&
           super.isEquivalentToWithSameClass(type, processingContext, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // Members do not contribute to the hash, so literals from one source that differ only in
    // members share a hash and are told apart by the equivalence check.
    return getSourceHashCode();
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    return removeFreshness();
  }
}
