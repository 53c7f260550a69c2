// Stand-in for the host platform: a language, registered by id, with an optional base language it extends.
package com.intellij.lang;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Language extends UserDataHolderBase {
  private static final Map<String, Language> ourRegisteredIDs = new ConcurrentHashMap<>();
  private static final Map<Class<? extends Language>, Language> ourRegisteredLanguages = new ConcurrentHashMap<>();

  public static final Language ANY = new Language("") {
    @Override
    public String toString() {
      return "Language: ANY";
    }
  };

  private final String myID;
  private final String[] myMimeTypes;
  private final Language myBaseLanguage;
  private final List<Language> myDialects = new CopyOnWriteArrayList<>();

  protected Language(@NonNls @NotNull String id) {
    this(id, new String[0]);
  }

  protected Language(@NonNls @NotNull String id, @NonNls String @NotNull ... mimeTypes) {
    this(null, id, mimeTypes);
  }

  protected Language(@Nullable Language baseLanguage, @NonNls @NotNull String id, @NonNls String @NotNull ... mimeTypes) {
    myBaseLanguage = baseLanguage;
    myID = id;
    myMimeTypes = mimeTypes;
    if (ourRegisteredIDs.putIfAbsent(id, this) != null) {
      throw new IllegalStateException("Language with ID '" + id + "' is already registered: " + ourRegisteredIDs.get(id).getClass());
    }
    // A second instance of an already registered class is silently ignored here, while the
    // platform throws, as each language class may be registered only once.
    ourRegisteredLanguages.putIfAbsent(getClass(), this);
    if (baseLanguage != null) baseLanguage.myDialects.add(this);
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    return id == null ? null : ourRegisteredIDs.get(id);
  }

  @SuppressWarnings("unchecked")
  public static <T extends Language> @Nullable T findInstance(@NotNull Class<T> klass) {
    return (T)ourRegisteredLanguages.get(klass);
  }

  public static @NotNull Collection<Language> getRegisteredLanguages() {
    return new ArrayList<>(ourRegisteredIDs.values());
  }

  public @NotNull String getID() {
    return myID;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  public String @NotNull [] getMimeTypes() {
    return myMimeTypes.clone();
  }

  public @Nullable Language getBaseLanguage() {
    return myBaseLanguage;
  }

  /** The registered file type of this language, its own (not secondary) one first. */
  public @Nullable LanguageFileType getAssociatedFileType() {
    return FileTypeRegistry.getInstance().findFileTypeByLanguage(this);
  }

  public @NotNull List<Language> getDialects() {
    return List.copyOf(myDialects);
  }

  public boolean isCaseSensitive() {
    return myBaseLanguage != null && myBaseLanguage.isCaseSensitive();
  }

  public final boolean is(@Nullable Language another) {
    return this == another;
  }

  public final boolean isKindOf(@Nullable Language another) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.is(another)) return true;
    }
    return false;
  }

  public final boolean isKindOf(@Nullable String anotherLanguageId) {
    for (Language l = this; l != null; l = l.getBaseLanguage()) {
      if (l.getID().equals(anotherLanguageId)) return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
