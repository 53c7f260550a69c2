// Stand-in for the host platform's JSON plug-in: true or false.
package com.intellij.json.psi;

public interface JsonBooleanLiteral extends JsonLiteral {
  boolean getValue();
}
