// Stand-in for the host platform's JSON plug-in: a JSON object.
package com.intellij.json.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface JsonObject extends JsonValue {
  @NotNull List<JsonProperty> getPropertyList();

  @Nullable JsonProperty findProperty(@NotNull String name);
}
