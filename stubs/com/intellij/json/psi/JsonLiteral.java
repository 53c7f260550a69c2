// Stand-in for the host platform's JSON plug-in: a JSON literal.
package com.intellij.json.psi;

public interface JsonLiteral extends JsonValue {
}
