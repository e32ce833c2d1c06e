/*
 * One random UUID, made when this object is first used, serves the whole process.
 */
package au.com.melmeren.point.net.engine

import java.util.UUID

object SessionIdHolder {
  val sessionId: String = UUID.randomUUID().toString()
}
