// Stand-in for the host platform: picks a file's type among the file types registered in plug-in descriptors
// (the com.intellij.fileType extensions, with their fileNames, patterns and extensions).
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionsArea;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The type comes from the file name alone in this stub. The platform also applies the user's file
 * type associations, and it can detect the type of a file whose name leaves it unknown by reading
 * its content.
 */
public final class FileTypeRegistry {
  public static final String EP_NAME = "com.intellij.fileType";
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  private record Mappings(List<FileType> types, Map<String, FileType> fileNames, Map<Pattern, FileType> patterns, Map<String, FileType> extensions) {}

  private volatile Mappings myMappings;

  private FileTypeRegistry() {
    ExtensionsArea.addChangeListener(EP_NAME, () -> myMappings = null);
  }

  public static @NotNull FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  private Mappings mappings() {
    Mappings mappings = myMappings;
    if (mappings == null) {
      mappings = new Mappings(new ArrayList<>(), new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>());
      for (ExtensionsArea.Registration registration : ExtensionsArea.getRegistrations(EP_NAME)) {
        FileType type;
        try {
          type = (FileType)registration.getInstance();
        }
        catch (RuntimeException | LinkageError e) {
          Logger.getInstance(FileTypeRegistry.class).error("File type " + registration + " is not loaded", e);
          continue;
        }
        mappings.types().add(type);
        for (String name : split(registration.getAttribute("fileNames"))) mappings.fileNames().putIfAbsent(name, type);
        for (String pattern : split(registration.getAttribute("patterns"))) mappings.patterns().putIfAbsent(globToRegex(pattern), type);
        for (String extension : split(registration.getAttribute("extensions"))) {
          mappings.extensions().putIfAbsent(extension.toLowerCase(Locale.ROOT), type);
        }
      }
      myMappings = mappings;
    }
    return mappings;
  }

  private static List<String> split(@Nullable String list) {
    List<String> result = new ArrayList<>();
    if (list != null) {
      for (String item : list.split(";")) {
        if (!item.isBlank()) result.add(item.trim());
      }
    }
    return result;
  }

  private static Pattern globToRegex(String glob) {
    StringBuilder regex = new StringBuilder();
    for (char c : glob.toCharArray()) {
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return Pattern.compile(regex.toString());
  }

  public FileType @NotNull [] getRegisteredFileTypes() {
    return mappings().types().toArray(FileType.EMPTY_ARRAY);
  }

  /** An exact file name first, then a name pattern, then the longest registered extension ("js.flow" before "flow"). */
  public @NotNull FileType getFileTypeByFileName(@NotNull String fileName) {
    Mappings mappings = mappings();
    FileType type = mappings.fileNames().get(fileName);
    if (type != null) return type;
    for (Map.Entry<Pattern, FileType> entry : mappings.patterns().entrySet()) {
      if (entry.getKey().matcher(fileName).matches()) return entry.getValue();
    }
    for (int dot = fileName.indexOf('.'); dot >= 0; dot = fileName.indexOf('.', dot + 1)) {
      type = mappings.extensions().get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
      if (type != null) return type;
    }
    return UnknownFileType.INSTANCE;
  }

  public @NotNull FileType getFileTypeByExtension(@NotNull String extension) {
    FileType type = mappings().extensions().get(extension.toLowerCase(Locale.ROOT));
    return type != null ? type : UnknownFileType.INSTANCE;
  }

  public @NotNull FileType getFileTypeByFile(@NotNull VirtualFile file) {
    return file.isDirectory() ? UnknownFileType.INSTANCE : getFileTypeByFileName(file.getName());
  }

  public boolean isFileOfType(@NotNull VirtualFile file, @NotNull FileType type) {
    return file.getFileType() == type;
  }

  /** The registered file type that stands for the language: its own (not secondary) one first. */
  public @Nullable LanguageFileType findFileTypeByLanguage(@NotNull Language language) {
    LanguageFileType secondary = null;
    for (FileType type : mappings().types()) {
      if (type instanceof LanguageFileType languageType && languageType.getLanguage() == language) {
        if (!languageType.isSecondary()) return languageType;
        if (secondary == null) secondary = languageType;
      }
    }
    return secondary;
  }
}
