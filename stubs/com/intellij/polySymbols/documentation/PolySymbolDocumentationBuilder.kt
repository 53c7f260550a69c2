// Stand-in for the host platform: the parts of a symbol's documentation that a symbol fills in.
package com.intellij.polySymbols.documentation

class PolySymbolDocumentationBuilder {
  var definition: String = ""
  var description: String? = null
  var docUrl: String? = null
  val descriptionSections: MutableMap<String, String> = linkedMapOf()

  /** The parts as one HTML page: definition, description, sections as a table, link. */
  fun build(): String = buildString {
    append("<div class='definition'><pre>").append(definition).append("</pre></div>")
    description?.let { append("<div class='content'>").append(it).append("</div>") }
    if (descriptionSections.isNotEmpty()) {
      append("<table class='sections'>")
      descriptionSections.forEach { (name, value) -> append("<tr><td>").append(name).append("</td><td>").append(value).append("</td></tr>") }
      append("</table>")
    }
    docUrl?.let { append("<div class='bottom'><a href='").append(it).append("'>").append(it).append("</a></div>") }
  }
}
