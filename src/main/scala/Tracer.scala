/*
 * Prints each log message as one line on standard output.
 */
package Microsoft.TV.Cloud.Analytics.SparkJobs.Common

object Tracer {
  def Log(message: String): Unit = {
    println(message)
  }
}
