/*
 * Represents an intersection as a composite of member types held by the base class. Transforms
 * rebuild it directly or through JSCompositeTypeFactory, depending on the transformer.
 * Assignability first tries each member of an intersection being assigned and otherwise requires
 * every member here to accept the value. Its record form concatenates the members of every nested
 * record.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An intersection: a value has every member type.
 */
public final class JSIntersectionTypeImpl extends JSCompositeTypeBaseImpl implements JSIntersectionType {
  public JSIntersectionTypeImpl(@NotNull JSTypeSource source, @NotNull Collection<? extends JSType> types) {
    super(source, types);
  }

  JSIntersectionTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @NotNull JSType createType(@NotNull List<JSType> transformedTypes, @NotNull JSTypeSource newSource, boolean isSimpleTransformer) {
    // A simple transformer keeps the list as an intersection as it stands; any other result goes
    // through JSCompositeTypeFactory.
    if (isSimpleTransformer) return new JSIntersectionTypeImpl(newSource, transformedTypes);
    return JSCompositeTypeFactory.createIntersectionType(transformedTypes, newSource);
  }

  /**
   * A value fits an intersection when it fits every member.
   */
  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Assigning an intersection X & Y succeeds as soon as X alone, or Y alone, fits this whole
    // intersection.
    if (elementType instanceof JSIntersectionType) {
      for (JSType otherMember : ((JSIntersectionType)elementType).getTypes()) {
        if (isDirectlyAssignableType(otherMember, processingContext)) return true;
      }
    }
    // Otherwise every member here must accept elementType; an intersection with no members accepts
    // anything.
    for (JSType type : getTypes()) {
      if (!type.isDirectlyAssignableType(elementType, processingContext)) return false;
    }
    return true;
  }

  @Override
  protected boolean useCacheForRecordType() {
    return true;
  }

  /**
   * The members of all member records; the first member declaring a property wins.
   */
  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    List<JSRecordType.TypeMember> members = new ArrayList<>();
    for (JSRecordType record : getNestedTypesAsRecordType(this)) {
      // Parts that have no record form add nothing.
      if (record instanceof JSNotARecordType) continue;
      members.addAll(record.getTypeMembers());
    }
    // With no members collected the result is an empty record with this type's source.
    return members.isEmpty() ? new JSRecordTypeImpl(getSource(), Collections.emptyList()) : new JSRecordTypeImpl(getSource(), members);
  }
}
