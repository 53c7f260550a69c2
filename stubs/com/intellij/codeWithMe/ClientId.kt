// Stand-in for the host platform: the client (a user of a shared session) that code runs for; the host serves only its
// own user, who is no client of a session.
package com.intellij.codeWithMe

class ClientId private constructor() {
  companion object {
    @JvmStatic
    val currentOrNull: ClientId?
      get() = null
  }
}
