// Plain stand-in for the spark-jobserver job API (not on Maven Central): only the members MoreLikeThisJob uses.
// The job server is the host that loads the job; here nothing but main and the tests call these.
package spark.jobserver

import com.typesafe.config.Config
import org.apache.spark.SparkContext

sealed trait SparkJobValidation
case object SparkJobValid extends SparkJobValidation
case class SparkJobInvalid(reason: String) extends SparkJobValidation

trait SparkJob {
  def validate(sc: SparkContext, config: Config): SparkJobValidation
  def runJob(sc: SparkContext, config: Config): Any
}
