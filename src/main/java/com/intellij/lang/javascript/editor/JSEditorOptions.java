/*
 * Holds application-wide JavaScript editor toggles and persists them in editor.xml under the code
 * settings category. getState hands back the live instance, so its public fields are what get
 * written. loadState copies a loaded bean's fields onto this same instance, and getInstance
 * fetches the one application service.
 */
package com.intellij.lang.javascript.editor;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.SettingsCategory;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "JSEditorOptions", storages = @Storage("editor.xml"), category = SettingsCategory.CODE)
public final class JSEditorOptions implements PersistentStateComponent<JSEditorOptions> {
  public boolean AUTOMATICALLY_REPLACE_WITH_TEMPLATE_STRING_ON_TYPING = true;
  public boolean START_STRING_INTERPOLATION_ON_TYPING = false;
  public boolean ESCAPE_PASTED_TEXT = true;
  public boolean CLOSE_HTML_SINGLE_TAGS = true;
  public boolean CONVERT_HTML_TO_REACT = true;
  public boolean ESCAPE_DOC_ON_COPY_PASTE = true;
  
  @Override
  public @Nullable JSEditorOptions getState() {
    return this;
  }

  @Override
  public void loadState(@NotNull JSEditorOptions state) {
    XmlSerializerUtil.copyBean(state, this);
  }

  /**
   * With nothing stored, loading a freshly built instance resets every field to its declared
   * default.
   */
  public void noStateLoaded() {
    loadState(new JSEditorOptions());
  }

  public static JSEditorOptions getInstance() {
    return ApplicationManager.getApplication().getService(JSEditorOptions.class);
  }
}
