/*
 * Runs the more-like-this generation as a Spark job, either under the job server through validate
 * and runJob or standalone through main. main builds a local SparkContext with Cassandra settings
 * from SparkContextSettings.conf, loads application.conf, checks that both keyspace base keys
 * exist and only then calls MoreLikeThis.Generate, stopping the context afterwards.
 */
import com.typesafe.config.{Config, ConfigFactory}
import Microsoft.TV.Cloud.Analytics.SparkJobs.Common.Tracer
import org.apache.spark._
import spark.jobserver._
import scala.util.Try

object MoreLikeThisJob  extends SparkJob{
  val appName = "MoreLikeThisJob"
  def main(args: Array[String]) {

    val sparkContext = getLocalSparkContext()

    val config = ConfigFactory.load("application.conf")

    val validation = validate(sparkContext, config)
    // Any SparkJobInvalid result only logs a message and skips runJob.
    if (validation != SparkJobValid)
    {
      Tracer.Log("Spark job validation failed!")
    }
    else
      runJob(sparkContext, config)

    sparkContext.stop()
  }

  override def runJob(sc: SparkContext, config: Config): Any = {
    val defaultConfig = ConfigFactory.load()
    // Keys in the passed config win; any missing key falls back to ConfigFactory.load().
    MoreLikeThis.Generate(sc, config.withFallback(defaultConfig))
  }

  def getLocalSparkContext(): SparkContext =
  {
    val sparkConf = new SparkConf(true)
      .setAppName(appName)

    setCassandraContextArgs(sparkConf)
    new SparkContext("local", "test", sparkConf)
  }

  def setCassandraContextArgs(sparkConf: SparkConf) =
  {
    val config = ConfigFactory.load("SparkContextSettings.conf")

    // A missing key makes getString throw, so Try fails, a warning is logged and Spark keeps its
    // own default.
    Try(config.getString("spark.cassandra.connection.host"))
      .map(x => sparkConf.set("spark.cassandra.connection.host", x))
      .getOrElse(Tracer.Log("Warning: No spark.cassandra.connection.host argument is present. Using default"))

    // Username and password are read from connection.* keys but stored under
    // spark.cassandra.auth.* keys.
    Try(config.getString("spark.cassandra.connection.username"))
      .map(x => sparkConf.set("spark.cassandra.auth.username", x))
      .getOrElse(Tracer.Log("Warning: No spark.cassandra.connection.username argument is present. Using default"))

    Try(config.getString("spark.cassandra.connection.password"))
      .map(x => sparkConf.set("spark.cassandra.auth.password", x))
      .getOrElse(Tracer.Log("Warning: No spark.cassandra.connection.password argument is present. Using default"))
  }

  override def validate(sc: SparkContext, config: Config): SparkJobValidation = {

    // getOrElse takes its argument by name, so the return exits validate only when a key is
    // missing; when both exist, the last expression yields SparkJobValid.
    Try(config.getString("CassandraGeoKeyspaceBase")).map(x => SparkJobValid).getOrElse(
      return SparkJobInvalid(s"Error: No CassandraGeoKeyspaceBase argument is present"))

    Try(config.getString("CassandraLocalKeyspaceBase")).map(x => SparkJobValid).getOrElse(
      return SparkJobInvalid(s"Error: No CassandraLocalKeyspaceBase argument is present"))
  }
}
