/*
 * A mutable mapping from generic ids to types, used to substitute generic parameters and backed by
 * an insertion-ordered map. It can be built from another substitutor, from a caller's map adopted
 * without copying, or from string names wrapped as StringGenericId. Static helpers merge two
 * substitutors, propagating values that are generic parameters, or apply one substitutor to every
 * value of another.
 */
package com.intellij.lang.javascript.psi.resolve.generic;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSGenericParameterImpl;
import com.intellij.lang.javascript.psi.types.JSTypeGenericId;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.SmartList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("NullableProblems")
public final class JSTypeSubstitutorImpl implements JSTypeSubstitutor {
  private final @NotNull Map<JSTypeGenericId, JSType> myMap;

  public JSTypeSubstitutorImpl(@NotNull JSTypeSubstitutor substitutor) {
    myMap = new LinkedHashMap<>();
    myMap.putAll(substitutor.map());
  }

  public JSTypeSubstitutorImpl(@NotNull LinkedHashMap<JSTypeGenericId, JSType> map) {
    // The given map is stored directly, so a later change made by either side is seen by the
    // other.
    myMap = map;
  }

  public JSTypeSubstitutorImpl(@NotNull Map<String, JSType> map) {
    myMap = new LinkedHashMap<>();
    map.forEach(this::putForJSGenerics);
  }

  public JSTypeSubstitutorImpl() {
    myMap = new LinkedHashMap<>();
  }

  public static @NotNull JSTypeSubstitutor of(@Nullable JSTypeSubstitutor codeSubst) {
    // An existing impl is returned as is, not copied, so a put on the result changes the argument.
    if (codeSubst instanceof JSTypeSubstitutorImpl codeSubst1) {
      return codeSubst1;
    }
    if (codeSubst != null) {
      return new JSTypeSubstitutorImpl(codeSubst);
    }
    return new JSTypeSubstitutorImpl();
  }

  @Override
  public boolean containsId(@NotNull JSTypeGenericId id) {
    return myMap.containsKey(id);
  }

  public void put(@Nullable JSTypeGenericId id, JSType type) {
    // Null ids are ignored, while a null type is stored as a value.
    if (id == null) return;
    myMap.put(id, type);
  }

  @Override
  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public void putForJSGenerics(@Nullable String name, JSType type) {
    if (name == null) return;
    put(new JSTypeSubstitutor.StringGenericId(name), type);
  }

  public void putAll(@NotNull JSTypeSubstitutor substitutor) {
    putAll(substitutor, Conditions.alwaysTrue());
  }

  public void putAll(@NotNull JSTypeSubstitutor substitutor, Condition<? super JSType> condition) {
    for (final var entry : substitutor.map().entrySet()) {
      if (condition.value(entry.getValue())) {
        put(entry.getKey(), entry.getValue());
      }
    }
  }

  @Override
  public @Nullable JSType get(@Nullable JSTypeGenericId id) {
    return id == null ? null : myMap.get(id);
  }

  @Override
  public @NotNull JSTypeSubstitutor transformValues(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    JSTypeSubstitutorImpl substitutor = new JSTypeSubstitutorImpl();
    boolean hasNewOuters = false;
    for (final var entry : myMap.entrySet()) {
      JSType oldOuterArgType = entry.getValue();
      JSType newOuterArgType = transformation.fun(oldOuterArgType);
      // The check uses identity, so a transformation that returns the same instance for every
      // value counts as no change, and this substitutor is returned instead of the new copy.
      if (newOuterArgType != oldOuterArgType) {
        hasNewOuters = true;
      }
      substitutor.put(entry.getKey(), newOuterArgType);
    }
    return hasNewOuters ? substitutor : this;
  }

  public static @NotNull JSTypeSubstitutor combine(@Nullable JSTypeSubstitutor substitutor1, @Nullable JSTypeSubstitutor substitutor2) {
    // Null arguments are treated as EMPTY, and if either side is empty the other is returned
    // unchanged.
    substitutor1 = ObjectUtils.coalesce(substitutor1, EMPTY);
    substitutor2 = ObjectUtils.coalesce(substitutor2, EMPTY);

    if (substitutor1.isEmpty()) return substitutor2;
    if (substitutor2.isEmpty()) return substitutor1;

    JSTypeSubstitutorImpl result;
    // When the first argument is an impl, it is modified in place and returned; otherwise its
    // entries are copied into a new one.
    if (substitutor1 instanceof JSTypeSubstitutorImpl) {
      result = (JSTypeSubstitutorImpl)substitutor1;
    }
    else {
      result = new JSTypeSubstitutorImpl();
      result.putAll(substitutor1);
    }

    List<Pair<JSTypeGenericId, JSGenericParameterImpl>> genericsToPropagate = new SmartList<>();

    // Concrete types from the second substitutor overwrite the first's entries. Values that are
    // generic parameters are held back so that they are handled after all the concrete ones.
    substitutor2.map().forEach((id, type) -> {
      if (type instanceof JSGenericParameterImpl parameter) {
        genericsToPropagate.add(Pair.pair(id, parameter));
      }
      else {
        result.put(id, type);
      }
    });

    genericsToPropagate.forEach(pair -> {
      JSTypeGenericId id = pair.first;
      JSGenericParameterImpl type = pair.second;

      final JSType current = result.get(id);
      // A held-back parameter P for id X is stored only if X has no value. If X already maps to a
      // type T and P's own id is unbound, P's id is bound to T instead; for example, {X: string}
      // combined with {X: P} yields {X: string, P: string}.
      if (current == null) {
        result.put(id, type);
      }
      else if (result.get(type.getGenericId()) == null) {
        result.put(type.getGenericId(), current);
      }
    });

    return result;
  }

  /**
   * Applies substitutor (toApply) to each value of substitutor
   */
  public static @NotNull JSTypeSubstitutor combineWithApplying(@Nullable JSTypeSubstitutor toApply,
                                                               @Nullable JSTypeSubstitutor substitutor,
                                                               @NotNull
                                                               BiFunction<? super JSType, ? super JSTypeSubstitutor, ? extends JSType> applier) {
    // If either side is null or empty, the other is returned as given, or EMPTY if it is null.
    if (toApply == null || toApply.isEmpty()) return ObjectUtils.coalesce(substitutor, EMPTY);
    if (substitutor == null || substitutor.isEmpty()) return ObjectUtils.coalesce(toApply, EMPTY);
    var combinedSubstitutor = new JSTypeSubstitutorImpl();
    // Keys come only from substitutor; toApply adds no entries of its own and is only passed to
    // the applier for each value.
    for (var entry: substitutor.map().entrySet()) {
      combinedSubstitutor.put(entry.getKey(), applier.apply(entry.getValue(), toApply));
    }
    return combinedSubstitutor;
  }

  @Override
  public @NotNull Map<JSTypeGenericId, JSType> map() {
    // Returns the live backing map, so changes to it change this substitutor.
    return myMap;
  }
}
