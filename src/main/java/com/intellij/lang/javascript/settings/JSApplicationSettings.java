/*
 * Holds JavaScript and TypeScript editor preferences as an application service. Every getter reads
 * a fresh value from PropertiesComponent on each call, and the class itself keeps no fields, so
 * nothing is cached. Completion switches and the two auto-import master switches are stored
 * application-wide. The import-on-completion, on-the-fly and popup flags are stored per project
 * through PropertiesComponent.getInstance(project). The Effective methods combine the two levels:
 * each returns true only for a non-null project where both the application switch and the project
 * flag are on.
 */
package com.intellij.lang.javascript.settings;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Service(Service.Level.APP)
public final class JSApplicationSettings {
  
  /**
   * These deprecated keys are only read, by the deprecated getters at the end of the class; no
   * setter here writes them.
   */
  private static final @Deprecated String TS_NODE_MODULES_RESOLUTION_PROPERTY = "typescript.use.directory.import.node";

  private static final @Deprecated String MERGE_IMPORTS = "typescript.merge.auto.import";
  private static final @Deprecated String USE_CONFIG = "typescript.use.config.auto.import";

  /**
   * Application-level master switches; every TypeScript or JavaScript Effective method requires
   * the matching one to be on.
   */
  private static final String USE_TYPESCRIPT_AUTO_IMPORT_PROPERTY = "typescript.show.auto.import";
  private static final String USE_JAVASCRIPT_AUTO_IMPORT_PROPERTY = "es6.show.auto.import";

  /**
   * Read and written with the same default, so the stored value and the read value stay in step.
   */
  private static final String JS_ONLY_TYPE_BASED_COMPLETION = "js.only.type.based.completion";

  private static final boolean JS_ONLY_TYPE_BASED_COMPLETION_DEFAULT = false;

  /**
   * The default here is also used when reading the field-names key below, so both features are off
   * until they are set.
   */
  private static final String USE_JAVASCRIPT_VAR_NAMES_COMPLETION = "js.var.names.completion";
  private static final boolean USE_JAVASCRIPT_VAR_NAMES_COMPLETION_DEFAULT = false;

  /**
   * This key has no default of its own; isUseFieldNamesCompletion reads it with the var-names
   * default.
   */
  private static final String USE_JAVASCRIPT_FIELD_NAMES_COMPLETION = "js.field.names.completion";

  /**
   * Holds the name() of a VariableCompletionKind constant, not its localized toString text.
   */
  private static final String USE_JAVASCRIPT_VAR_NAMES_COMPLETION_KIND = "js.var.names.completion.kind";

  private static final String USE_JAVASCRIPT_OVERRIDES_COMPLETION = "js.overrides.completion";

  private static final String USE_JAVASCRIPT_OPT_CHAIN_COMPLETION = "js.opt.chain.completion";

  /**
   * The import keys from here on are stored per project, so two open projects can hold different
   * values.
   */
  private static final String TS_ADD_IMPORTS_ON_THE_FLY_PROPERTY = "typescript.add.unambiguous.imports.on.the.fly";
  private static final String JS_ADD_IMPORTS_ON_THE_FLY_PROPERTY = "javascript.add.unambiguous.imports.on.the.fly";

  private static final String TS_ADD_IMPORTS_ON_COMPLETION_PROPERTY = "typescript.add.imports.on.the.completion";
  private static final String JS_ADD_IMPORTS_ON_COMPLETION_PROPERTY = "javascript.add.imports.on.the.completion";

  private static final String TS_SHOW_IMPORT_POPUP_PROPERTY = "typescript.show.imports.popup";
  private static final String JS_SHOW_IMPORT_POPUP_PROPERTY = "javascript.show.imports.popup";


  /**
   * Each default is passed both when reading and when writing, so reads and writes treat an unset
   * key the same way.
   */
  private static final boolean TS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE = true;
  private static final boolean JS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE = true;

  private static final boolean TS_SHOW_IMPORT_POPUP_DEFAULT_VALUE = true;
  private static final boolean JS_SHOW_IMPORT_POPUP_DEFAULT_VALUE = true;

  private static final boolean TS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE = false;
  private static final boolean JS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE = false;

  /**
   * Returns the single instance that the application creates for this service.
   */
  public static JSApplicationSettings getInstance() {
    return ApplicationManager.getApplication().getService(JSApplicationSettings.class);
  }

  public boolean isOnlyTypeBasedCompletion() {
    return PropertiesComponent.getInstance().getBoolean(JS_ONLY_TYPE_BASED_COMPLETION, JS_ONLY_TYPE_BASED_COMPLETION_DEFAULT);
  }

  public void setOnlyTypeBasedCompletion(boolean onlyTypeBasedCompletion) {
    // The three-argument setValue does not store a value equal to the default, so turning the flag
    // back to false removes the stored entry.
    PropertiesComponent.getInstance().setValue(JS_ONLY_TYPE_BASED_COMPLETION, onlyTypeBasedCompletion, JS_ONLY_TYPE_BASED_COMPLETION_DEFAULT);
  }

  public boolean isUseVarNamesCompletion() {
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_VAR_NAMES_COMPLETION, USE_JAVASCRIPT_VAR_NAMES_COMPLETION_DEFAULT);
  }

  public void setUseVarNamesCompletion(boolean use) {
    // The value is written in its string form, and the default is given as a string too, so
    // "false" matches the default.
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_VAR_NAMES_COMPLETION, Boolean.toString(use), Boolean.toString(USE_JAVASCRIPT_VAR_NAMES_COMPLETION_DEFAULT));
  }

  public boolean isUseFieldNamesCompletion() {
    // Reads with the var-names default of false, so field-name completion is off until it is set.
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_FIELD_NAMES_COMPLETION, USE_JAVASCRIPT_VAR_NAMES_COMPLETION_DEFAULT);
  }

  public void setUseFieldNamesCompletion(boolean use) {
    // No default is passed here, so the value is written as given, false included.
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_FIELD_NAMES_COMPLETION, Boolean.toString(use));
  }


  public VariableCompletionKind getVariableCompletionKind() {
    // A missing key yields NAMES_ONLY. A stored name such as "TYPES_EVERYWHERE" maps back to that
    // constant, but a string that names no constant makes Enum.valueOf throw
    // IllegalArgumentException. Renaming a constant therefore breaks values that were saved under
    // the old name.
    return Enum.valueOf(VariableCompletionKind.class, PropertiesComponent.getInstance().getValue(USE_JAVASCRIPT_VAR_NAMES_COMPLETION_KIND,
                                                                                                 VariableCompletionKind.NAMES_ONLY
                                                                                                   .name()));
  }

  public void setVariableCompletionKind(VariableCompletionKind kind) {
    // Stores name() rather than toString(), because toString() returns localized display text that
    // Enum.valueOf could not parse back.
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_VAR_NAMES_COMPLETION_KIND, kind.name());
  }

  public boolean isUseOverridesCompletion() {
    // Unlike the other completion options, overrides completion and optional-chain completion
    // default to true when unset.
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_OVERRIDES_COMPLETION, true);
  }

  public void setUseOverridesCompletion(boolean use) {
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_OVERRIDES_COMPLETION, Boolean.toString(use));
  }

  public boolean isOptChainCompletion() {
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_OPT_CHAIN_COMPLETION, true);
  }

  public void setOptChainCompletion(boolean use) {
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_OPT_CHAIN_COMPLETION, Boolean.toString(use));
  }

  /**
   * The TypeScript and JavaScript switches are read separately, so either language can be turned
   * off without affecting the other.
   */
  public boolean isUseTypeScriptAutoImport() {
    return PropertiesComponent.getInstance().getBoolean(USE_TYPESCRIPT_AUTO_IMPORT_PROPERTY, true);
  }

  public boolean isUseJavaScriptAutoImport() {
    return PropertiesComponent.getInstance().getBoolean(USE_JAVASCRIPT_AUTO_IMPORT_PROPERTY, true);
  }

  public void setUseTypeScriptAutoImport(boolean show) {
    PropertiesComponent.getInstance().setValue(USE_TYPESCRIPT_AUTO_IMPORT_PROPERTY, Boolean.toString(show));
  }

  public void setUseJavaScriptAutoImport(boolean show) {
    PropertiesComponent.getInstance().setValue(USE_JAVASCRIPT_AUTO_IMPORT_PROPERTY, Boolean.toString(show));
  }

  /**
   * Reads the project's own PropertiesComponent, not the application one, so this value is
   * separate for each project.
   */
  public boolean hasTSUnambiguousImportsOnTheFly(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_ADD_IMPORTS_ON_THE_FLY_PROPERTY, TS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE);
  }

  public boolean hasJSUnambiguousImportsOnTheFly(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(JS_ADD_IMPORTS_ON_THE_FLY_PROPERTY, JS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE);
  }

  public boolean hasTSImportCompletion(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_ADD_IMPORTS_ON_COMPLETION_PROPERTY, TS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE);
  }

  public void setTSImportCompletion(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(TS_ADD_IMPORTS_ON_COMPLETION_PROPERTY, value, TS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE);
  }

  public boolean hasJSImportCompletion(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(JS_ADD_IMPORTS_ON_COMPLETION_PROPERTY, JS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE);
  }

  public void setJSImportCompletion(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(JS_ADD_IMPORTS_ON_COMPLETION_PROPERTY, value, JS_ADD_IMPORTS_ON_COMPLETION_DEFAULT_VALUE);
  }

  public boolean showTSImportPopup(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(TS_SHOW_IMPORT_POPUP_PROPERTY, TS_SHOW_IMPORT_POPUP_DEFAULT_VALUE);
  }

  public void setShowTSImportPopup(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(TS_SHOW_IMPORT_POPUP_PROPERTY, value, TS_SHOW_IMPORT_POPUP_DEFAULT_VALUE);
  }

  public boolean showJSImportPopup(@NotNull Project project) {
    return PropertiesComponent.getInstance(project).getBoolean(JS_SHOW_IMPORT_POPUP_PROPERTY, JS_SHOW_IMPORT_POPUP_DEFAULT_VALUE);
  }

  public void setShowJSImportPopup(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(JS_SHOW_IMPORT_POPUP_PROPERTY, value, JS_SHOW_IMPORT_POPUP_DEFAULT_VALUE);
  }

  public void setTSAddUnambiguousImportsOnTheFly(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(TS_ADD_IMPORTS_ON_THE_FLY_PROPERTY, value, TS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE);
  }

  public void setJSAddUnambiguousImportsOnTheFly(@NotNull Project project, boolean value) {
    PropertiesComponent.getInstance(project).setValue(JS_ADD_IMPORTS_ON_THE_FLY_PROPERTY, value, JS_ADD_IMPORTS_ON_THE_FLY_DEFAULT_VALUE);
  }

  /**
   * Without a project there is no per-project flag to read, so false is returned. Otherwise, with
   * the TypeScript switch on and the project flag on, the result is true; if the switch is off, &&
   * returns false without reading the project flag.
   */
  public boolean hasTSImportCompletionEffective(final @Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseTypeScriptAutoImport() && hasTSImportCompletion(project);
  }

  public boolean hasJSImportCompletionEffective(final @Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseJavaScriptAutoImport() && hasJSImportCompletion(project);
  }

  /**
   * Follows the same rule as the import-completion check: null project gives false, and otherwise
   * the application switch and the project flag must both be on.
   */
  public boolean hasTSUnambiguousImportsOnTheFlyEffective(final @Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseTypeScriptAutoImport() && hasTSUnambiguousImportsOnTheFly(project);
  }

  public boolean hasJSUnambiguousImportsOnTheFlyEffective(final @Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseJavaScriptAutoImport() && hasJSUnambiguousImportsOnTheFly(project);
  }

  /**
   * The import popup is shown only when TypeScript auto-import is on at application level and the
   * project's popup flag is on, which it is by default.
   */
  public boolean showTSImportPopupEffective(@Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseTypeScriptAutoImport() && showTSImportPopup(project);
  }

  public boolean showJSImportPopupEffective(@Nullable Project project) {
    if (project == null) {
      return false;
    }
    return isUseJavaScriptAutoImport() && showJSImportPopup(project);
  }

  /**
   * The deprecated getters read keys that nothing in this class writes; unset, merge-imports gives
   * true and the other two give false.
   */
  @Deprecated
  public boolean isMergeImports() {
    return PropertiesComponent.getInstance().getBoolean(MERGE_IMPORTS, true);
  }

  @Deprecated
  public boolean isUseAbsoluteConfigPath() {
    return PropertiesComponent.getInstance().getBoolean(USE_CONFIG, false);
  }

  @Deprecated
  public boolean isUseNodeModulesResolutionImports() {
    return PropertiesComponent.getInstance().getBoolean(TS_NODE_MODULES_RESOLUTION_PROPERTY, false);
  }

  /**
   * toString returns localized labels for display, while persistence relies on name(), so a label
   * can be reworded without affecting stored settings.
   */
  public enum VariableCompletionKind {
    NAMES_ONLY {
      @Override
      public String toString() {
        return JavaScriptBundle.message("settings.javascript.var.names.completion.names.only");
      }
    },
    TYPES_FOR_PARAMS {
      @Override
      public String toString() {
        return JavaScriptBundle.message("settings.javascript.var.names.completion.types.for.params");
      }
    },
    TYPES_FOR_PARAMS_FIELDS {
      @Override
      public String toString() {
        return JavaScriptBundle.message("settings.javascript.var.names.completion.types.for.params.fields");
      }
    },
    TYPES_EVERYWHERE_EXCEPT_FIELDS {
      @Override
      public String toString() {
        return JavaScriptBundle.message("settings.javascript.var.names.completion.types.except.fields");
      }
    },
    TYPES_EVERYWHERE {
      @Override
      public String toString() {
        return JavaScriptBundle.message("settings.javascript.var.names.completion.types.everywhere");
      }
    };

    public boolean allowsFields() {
      // Only TYPES_FOR_PARAMS_FIELDS and TYPES_EVERYWHERE allow fields. A new constant must be added here if
      // it should allow fields.
      return this == TYPES_FOR_PARAMS_FIELDS || this == TYPES_EVERYWHERE;
    }
  }

}
