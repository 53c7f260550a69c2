// Stand-in for the host platform's JSON plug-in: a JSON number.
package com.intellij.json.psi;

public interface JsonNumberLiteral extends JsonLiteral {
  double getValue();
}
