/*
 * Classifies files as MXML or FXG and recognises the MXML language namespaces. Every file check
 * first requires the file type the registry maps to the "mxml" extension, and then tests the
 * lowercased file name suffix. That type is looked up once, in a nested holder class, and is null
 * when no such type is registered. The PsiFile overloads pass the virtual file of the file's view
 * provider to the VirtualFile versions.
 */
package com.intellij.lang.javascript.flex;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.dialects.ECMAL4LanguageDialect;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public final class FlexSupportLoader {

  public static final JSLanguageDialect ECMA_SCRIPT_L4 = ECMAL4LanguageDialect.getInstance();

  @NonNls
  public static final String ECMA_SCRIPT_L4_FILE_EXTENSION = "as";

  @NonNls
  public static final String ECMA_SCRIPT_L4_FILE_EXTENSION2 = "js2";

  @NonNls
  public static final String ECMA_SCRIPT_L4_FILE_EXTENSION3 = "es";

  @NonNls public static final String FXG_FILE_EXTENSION = "fxg";
  @NonNls public static final String FXG_FILE_EXTENSION_DOT = ".fxg";
  @NonNls public static final String MXML_FILE_EXTENSION = "mxml";
  @NonNls public static final String MXML_FILE_EXTENSION_DOT = ".mxml";
  @NonNls public static final String MXML_URI = "http://www.adobe.com/2006/mxml";  // NON-NLS
  @NonNls public static final String MXML_URI3 = "http://ns.adobe.com/mxml/2009";
  @NonNls public static final String[] LANGUAGE_NAMESPACES = new String[]{MXML_URI, MXML_URI3};

  public static FileType getMxmlFileType() {
    return MxmlFileTypeHolder.mxmlFileType;
  }

  public static boolean isFlexMxmFile(final @NotNull PsiFile file) {
    return isFlexMxmFile(file.getViewProvider().getVirtualFile());
  }

  public static boolean isFlexMxmFile(final @NotNull VirtualFile file) {
    // Both conditions must hold, and the suffix test ignores case. For example, "Main.MXML" passes
    // when the registry types it as MXML, while an MXML-typed file named "Main.xml" fails.
    return isMxmlFileType(file) && nameHasMxmlExtension(file.getName());
  }

  public static boolean isMxmlOrFxgFile(final @NotNull PsiFile file) {
    return isMxmlOrFxgFile(file.getViewProvider().getVirtualFile());
  }

  public static boolean isMxmlOrFxgFile(final @NotNull VirtualFile file) {
    // FXG files must also carry the MXML file type, so the name suffix is the only thing that
    // separates them from MXML files here.
    return isMxmlFileType(file) && (nameHasMxmlExtension(file.getName()) || StringUtil.toLowerCase(file.getName()).endsWith(".fxg"));
  }

  public static boolean isFxgFile(final @NotNull VirtualFile file) {
    return isMxmlFileType(file) && StringUtil.toLowerCase(file.getName()).endsWith(".fxg");
  }

  private static boolean isMxmlFileType(final @NotNull VirtualFile file) {
    final FileType mxmlFileType = MxmlFileTypeHolder.mxmlFileType;
    // Returns false when no MXML type is registered, so every public file check then answers
    // false.
    return mxmlFileType != null && FileTypeRegistry.getInstance().isFileOfType(file, mxmlFileType);
  }

  private static boolean nameHasMxmlExtension(final @NotNull String fileName) {
    final String lowercaseName = StringUtil.toLowerCase(fileName);
    return lowercaseName.endsWith(MXML_FILE_EXTENSION_DOT);
  }

  /**
   * Works from the name alone, without a VirtualFile, and compares the registry's answer to the
   * cached type by identity.
   */
  public static boolean isFlexMxmFile(final @NotNull String filename) {
    final FileType mxmlFileType = MxmlFileTypeHolder.mxmlFileType;
    return mxmlFileType != null && FileTypeRegistry.getInstance().getFileTypeByFileName(filename) == mxmlFileType &&
           nameHasMxmlExtension(filename);
  }

  /**
   * The static initializer runs when the field is first read, so the registry lookup is put off
   * until a check is made. The result then stays fixed while the class is loaded.
   */
  static final class MxmlFileTypeHolder {
    private static final FileType mxmlFileType;

    static {
      FileType type = FileTypeRegistry.getInstance().getFileTypeByExtension(MXML_FILE_EXTENSION);
      // An unknown type is turned into null, so callers test a single null sentinel instead of
      // comparing against UnknownFileType.
      if (type == UnknownFileType.INSTANCE) {
        type = null;
      }
      mxmlFileType = type;
    }
  }

  public static boolean isLanguageNamespace(String namespace) {
    // Exact string match against the two namespace constants.
    return ArrayUtil.contains(namespace, LANGUAGE_NAMESPACES);
  }
}
