// Stand-in for the host platform: maps and sets with special key handling.
package com.intellij.util.containers;

import it.unimi.dsi.fastutil.Hash;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenCustomHashMap;
import it.unimi.dsi.fastutil.objects.ObjectOpenCustomHashSet;
import org.jetbrains.annotations.NotNull;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

public final class CollectionFactory {
  private CollectionFactory() {
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentWeakKeySoftValueMap() {
    return new ReferenceMap<>(ReferenceMap.Strength.WEAK, true);
  }

  public static <K, V> @NotNull ConcurrentMap<K, V> createConcurrentSoftMap() {
    return new ReferenceMap<>(ReferenceMap.Strength.SOFT, false);
  }

  public static @NotNull Set<CharSequence> createCharSequenceSet(boolean caseSensitive, int expectedSize) {
    return new ObjectOpenCustomHashSet<>(expectedSize, charSequenceStrategy(caseSensitive));
  }

  public static <V> @NotNull Map<CharSequence, V> createCharSequenceMap(boolean caseSensitive) {
    return new Object2ObjectOpenCustomHashMap<>(charSequenceStrategy(caseSensitive));
  }

  private static Hash.Strategy<CharSequence> charSequenceStrategy(boolean caseSensitive) {
    return new Hash.Strategy<>() {
      @Override
      public int hashCode(CharSequence s) {
        if (s == null) return 0;
        int hash = 0;
        for (int i = 0; i < s.length(); i++) {
          hash = 31 * hash + (caseSensitive ? s.charAt(i) : Character.toLowerCase(Character.toUpperCase(s.charAt(i))));
        }
        return hash;
      }

      @Override
      public boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null || a.length() != b.length()) return false;
        for (int i = 0; i < a.length(); i++) {
          char c1 = a.charAt(i);
          char c2 = b.charAt(i);
          if (c1 != c2 && (caseSensitive || Character.toLowerCase(Character.toUpperCase(c1)) != Character.toLowerCase(Character.toUpperCase(c2)))) {
            return false;
          }
        }
        return true;
      }
    };
  }
}
