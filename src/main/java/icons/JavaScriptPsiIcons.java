/*
 * Holds icon constants for JavaScript code elements, grouped into nested holder classes by nodes,
 * classes, members, file types and language. Every constant is a static final field set when its
 * class is initialized. The top-level icons load on first use of JavaScriptPsiIcons, and each
 * nested group loads on first access to that group. Two private load overloads feed IconManager:
 * one takes a single path, the other a classic path plus a new-UI path. Both resolve resources
 * through this class's class loader.
 */
package icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class JavaScriptPsiIcons {
  /**
   * These use the single-path overload, so only the expui resource is named and no classic path is
   * supplied.
   */
  public static final @NotNull Icon TypeEngine = load("icons/expui/typeEngine.svg", -764058250, 2);
  public static final @NotNull Icon TypeEngineDisabled = load("icons/expui/typeEngineDisabled.svg", 282226674, 2);

  /**
   * Loads from one resource path alone, with the cache key and flags forwarded unchanged to
   * IconManager.
   */
  private static @NotNull Icon load (@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, JavaScriptPsiIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * The parameters put the new-UI path first, while loadRasterizedIcon receives the classic path
   * first. Callers in the nested groups follow this helper's order.
   */
  private static @NotNull Icon load (@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, JavaScriptPsiIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * Java initializes each nested holder class separately, so this group's icons load only when one
   * of its fields is first read.
   */
  public static final class Nodes {
    public static final @NotNull Icon ReadonlyMark = load("icons/expui/nodes/readonlyMark.svg", "icons/nodes/readonlyMark.svg", -1413012666, 0);
  }

  public static final class Classes {
    public static final @NotNull Icon ActionScriptAlias = load("icons/expui/classes/actionScriptAlias.svg", "icons/classes/ActionScriptAlias.svg", -985532426, 0);
    public static final @NotNull Icon ActionScriptClass = load("icons/expui/classes/actionScriptClass.svg", "icons/classes/ActionScriptClass.svg", -308737154, 0);
    public static final @NotNull Icon ActionScriptEnum = load("icons/expui/classes/actionScriptEnum.svg", "icons/classes/ActionScriptEnum.svg", 1359916718, 0);
    /**
     * Flags are passed through to IconManager without change, and a few entries here use 1 where
     * most use 0. Each value belongs to its own icon and should stay with it when entries are
     * edited.
     */
    public static final @NotNull Icon ActionScriptInterface = load("icons/expui/classes/actionScriptInterface.svg", "icons/classes/ActionScriptInterface.svg", 1121660723, 1);
    public static final @NotNull Icon ActionScriptModule = load("icons/expui/classes/actionScriptModule.svg", "icons/classes/ActionScriptModule.svg", 1520839154, 0);
    public static final @NotNull Icon Alias = load("icons/expui/classes/alias.svg", "icons/classes/alias.svg", 1575199657, 0);
    public static final @NotNull Icon JavaScriptAlias = load("icons/expui/classes/javaScriptAlias.svg", "icons/classes/javaScriptAlias.svg", 924023425, 0);
    public static final @NotNull Icon JavaScriptClass = load("icons/expui/classes/javaScriptClass.svg", "icons/classes/javaScriptClass.svg", 1466198821, 0);
    public static final @NotNull Icon JavaScriptEnum = load("icons/expui/classes/javaScriptEnum.svg", "icons/classes/javaScriptEnum.svg", 1684941289, 0);
    public static final @NotNull Icon JavaScriptInterface = load("icons/expui/classes/javaScriptInterface.svg", "icons/classes/javaScriptInterface.svg", -1778178970, 0);
    public static final @NotNull Icon JavaScriptModule = load("icons/expui/classes/javaScriptModule.svg", "icons/classes/javaScriptModule.svg", 1327884187, 0);
    /**
     * Field and file names do not always match in spelling or case. Here the new-UI file is
     * typeScriptAlias.svg and the classic one typeScript_alias.svg, so renaming a resource means
     * updating both strings.
     */
    public static final @NotNull Icon TypeScript_alias = load("icons/expui/classes/typeScriptAlias.svg", "icons/classes/typeScript_alias.svg", 983520175, 0);
    public static final @NotNull Icon Typescript_Enum = load("icons/expui/classes/typeScriptEnum.svg", "icons/classes/typescript_Enum.svg", 929832193, 1);
    public static final @NotNull Icon Typescript_Interface = load("icons/expui/classes/typeScriptInterface.svg", "icons/classes/typescript_Interface.svg", 842730890, 1);
    public static final @NotNull Icon Typescript_Module = load("icons/expui/classes/typeScriptModule.svg", "icons/classes/typescript_Module.svg", -990332521, 0);
    public static final @NotNull Icon TypeScriptClass = load("icons/expui/classes/typeScriptClass.svg", "icons/classes/typeScriptClass.svg", -1326831117, 0);
    public static final @NotNull Icon XmlBackedClass = load("icons/expui/classes/xmlBackedClass.svg", "icons/classes/XmlBackedClass.svg", -722770253, 0);
  }

  public static final class Members {
    public static final @NotNull Icon TypeScript_index_signature = load("icons/expui/members/typeScriptIndexSignature.svg", "icons/members/typeScript_index_signature.svg", 1491897741, 0);
  }

  public static final class FileTypes {
    /**
     * Uses the single-path overload with flags 2, as the type engine icons do.
     */
    public static final @NotNull Icon Closure = load("icons/fileTypes/closure.svg", 1420385862, 2);
  }

  public static final class Language {
    public static final @NotNull Icon TsDoc = load("icons/language/tsDoc.svg", 1825093867, 2);
  }
}
