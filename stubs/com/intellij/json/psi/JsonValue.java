// Stand-in for the host platform's JSON plug-in: a JSON value.
package com.intellij.json.psi;

public interface JsonValue extends JsonElement {
}
