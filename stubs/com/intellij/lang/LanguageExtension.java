// Stand-in for the host platform: extensions registered per language (the "language" attribute), looked up
// for a language and, failing that, its base languages.
package com.intellij.lang;

import com.intellij.openapi.extensions.ExtensionsArea;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LanguageExtension<T> {
  private final String myName;
  private final Map<Language, List<T>> myCache = new ConcurrentHashMap<>();

  public LanguageExtension(@NonNls @NotNull String epName) {
    myName = epName;
    ExtensionsArea.addChangeListener(epName, myCache::clear);
  }

  public @NotNull String getName() {
    return myName;
  }

  public @Nullable T forLanguage(@NotNull Language l) {
    List<T> all = allForLanguage(l);
    return all.isEmpty() ? null : all.get(0);
  }

  /** The extensions of the language itself, then of its base languages, then those for any language. */
  public @NotNull List<T> allForLanguage(@NotNull Language l) {
    return myCache.computeIfAbsent(l, language -> {
      List<T> result = new ArrayList<>();
      for (Language current = language; current != null; current = current.getBaseLanguage()) {
        result.addAll(forKey(current.getID()));
      }
      if (language != Language.ANY) result.addAll(forKey(Language.ANY.getID()));
      return List.copyOf(result);
    });
  }

  @SuppressWarnings("unchecked")
  private @NotNull List<T> forKey(@NotNull String languageId) {
    List<T> result = new ArrayList<>();
    for (ExtensionsArea.Registration registration : ExtensionsArea.getRegistrations(myName)) {
      String id = registration.getAttribute("language");
      if (languageId.equals(id == null ? "" : id)) result.add((T)registration.getInstance());
    }
    return result;
  }
}
