// Stand-in for the host platform: the platform's own message bundle, with the texts of it that the plug-in's
// settings pages show.
package com.intellij.openapi.application;

import com.intellij.DynamicBundle;
import org.jetbrains.annotations.NotNull;

import java.util.ListResourceBundle;

public final class ApplicationBundle {
  private static final DynamicBundle BUNDLE = new DynamicBundle(ApplicationBundle.class, Messages.class.getName());

  private ApplicationBundle() {
  }

  public static @NotNull String message(@NotNull String key, Object @NotNull ... params) {
    return BUNDLE.getMessage(key, params);
  }

  public static final class Messages extends ListResourceBundle {
    @Override
    protected Object[][] getContents() {
      // Holds one text; the platform's bundle holds many.
      return new Object[][]{{"title.code.generation", "Code Generation"}};
    }
  }
}
