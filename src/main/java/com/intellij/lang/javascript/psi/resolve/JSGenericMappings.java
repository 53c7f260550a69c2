package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.util.containers.MultiMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Data class for carrying generic types mapping. Contains three mappings:
 *
 * 1. the main mapping (generic ID = > actual type)
 * 2. the deep mapping (generic ID = > generic ID)
 * 3. set of all possible undefined mappings (typically, in the form of 'never')
 *
 * The destination type from deep mapping should be resolved through the main mapping. There can be a chain like 'T -> U -> number'. The same
 * destination generic ID can be mapped to the different source generic IDs, for example, to infer '$Values<T> | $Values<U>' to 'number'
 * UNION of IDs from the set of all possible undefined mappings are mapped to NEVER.
 *
 * Merging:
 *  1. main: putAllUnique()
 *  2. deep: putAllUnique()
 *  3. possiblyNotMapped: addAll()
 */
public final class JSGenericMappings {
  @NotNull
  private final MultiMap<JSTypeGenericId, JSType> myMapping;
  @NotNull
  private final MultiMap<JSTypeGenericId, JSType> myDeepMapping;
  @NotNull
  private final Set<JSTypeGenericId> myInternalPossiblyNotMapped;

  public JSGenericMappings() {
    // Each of these constructors creates fresh, empty collections, so instances made this way
    // share nothing.
    this(new MultiMap<JSTypeGenericId, JSType>(), new MultiMap<JSTypeGenericId, JSType>(), new HashSet<JSTypeGenericId>());
  }

  public JSGenericMappings(@NotNull MultiMap<JSTypeGenericId, JSType> mappings) {
    this(mappings, new MultiMap<JSTypeGenericId, JSType>(), new HashSet<JSTypeGenericId>());
  }

  private JSGenericMappings(@NotNull MultiMap<JSTypeGenericId, JSType> mapping, @NotNull MultiMap<JSTypeGenericId, JSType> deepMapping, @NotNull Set<JSTypeGenericId> internalPossiblyNotMapped) {
    myMapping = mapping;
    myDeepMapping = deepMapping;
    myInternalPossiblyNotMapped = internalPossiblyNotMapped;
  }

  @NotNull
  public JSGenericMappings copy() {
    JSGenericMappings result = new JSGenericMappings();
    // Copies the entries into new collections, so later changes to the copy do not reach this
    // instance. The JSType values themselves are not duplicated.
    result.myMapping.putAllValues(myMapping);
    result.myDeepMapping.putAllValues(myDeepMapping);
    result.myInternalPossiblyNotMapped.addAll(myInternalPossiblyNotMapped);
    return result;
  }

  @NotNull
  public JSGenericMappings copyWithMapping(@NotNull MultiMap<JSTypeGenericId, JSType> mapping) {
    // The deep mapping and the possibly-never set are shared with this instance, not copied.
    // Changes made through either object are visible in both.
    return new JSGenericMappings(mapping, getDeepMapping(), getMappingsPossiblyNever());
  }

  @NotNull
  public MultiMap<JSTypeGenericId, JSType> getMapping() {
    // The live collection is returned. Callers that modify it change this instance.
    return myMapping;
  }

  @NotNull
  public MultiMap<JSTypeGenericId, JSType> getDeepMapping() {
    return myDeepMapping;
  }

  @NotNull
  public Set<JSTypeGenericId> getMappingsPossiblyNever() {
    return myInternalPossiblyNotMapped;
  }

  public void putAll(JSGenericMappings toMerge) {
    // Merging skips values already present for a key, so repeated merges of the same mappings add
    // no duplicates. Insertion order of first occurrence is kept.
    putAllUnique(myMapping, toMerge.myMapping);
    putAllUnique(myDeepMapping, toMerge.myDeepMapping);
    myInternalPossiblyNotMapped.addAll(toMerge.myInternalPossiblyNotMapped);
  }

  private static void putAllUnique(@NotNull MultiMap<JSTypeGenericId, JSType> map, @NotNull MultiMap<JSTypeGenericId, JSType> toMerge) {
    for (Map.Entry<JSTypeGenericId, Collection<JSType>> entry : toMerge.entrySet()) {
      // getModifiable creates the entry for the key if it is absent, so a key with no values in
      // toMerge still gets an empty entry.
      Collection<JSType> targetList = map.getModifiable(entry.getKey());
      for (JSType item : entry.getValue()) {
        if (!targetList.contains(item)) {
          targetList.add(item);
        }
      }
    }
  }
}
