/*
 * Writes a list of T into a flat character stream and reads it back, passing each element to the
 * wrapped element serializer. read expects the stream to sit on a separator right after each
 * element, so the element serializer must stop exactly at the end of its own output.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.util.SmartList
import java.text.CharacterIterator

// Format: an empty list is a single '\u001e'; otherwise the size, then the elements separated by '\u001f' and terminated by '\u001e'.
class JSTypeSerializerCreateListSerializerClosure<T> internal constructor(
  private val elementSerializer: JSTypeSerializer.JSTypeStreamSerializer<T>,
) : JSTypeSerializer.JSTypeStreamSerializer<List<T>> {

  /**
   * The element count read from the stream decides how many elements are read. The loop always
   * reads at least one element and ends on that count alone, accepting either separator after any
   * element.
   */
  override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): List<T> {
    if (inputStream.current() == '\u001e') {
      inputStream.next()
      return emptyList()
    }
    else {
      val result = SmartList<T>()
      val items: Int = JSTypeSerializer.readInt(inputStream)
      var separator = 0.toChar()
      do {
        val item: T = elementSerializer.read(typeSource, inputStream)
        result.add(item)
        separator = inputStream.current()
        // Any other character means the element serializer read too little or too much, so the
        // stream is rejected.
        if (separator != '\u001f' && separator != '\u001e') {
          throw JSTypeSerializer.JSTypeDeserializationException("expected separator")
        }
        else {
          inputStream.next()
        }
      }
      while (result.size < items)
      return result
    }
  }

  override fun write(value: List<T>, outputStream: StringBuilder) {
    if (value.isEmpty()) {
      outputStream.append('\u001e')
    }
    else {
      JSTypeSerializer.writeInt(value.size, outputStream)
      var isFirst = true
      for (t: T in value) {
        if (!isFirst) {
          outputStream.append('\u001f')
        }
        elementSerializer.write(t, outputStream)
        isFirst = false
      }
      outputStream.append('\u001e')
    }
  }

}
