/*
 * Logs a summary of an asset RDD: its total count, then the number of assets per adult flag, per
 * show type and per tag.
 */
import Microsoft.TV.Cloud.Analytics.SparkJobs.Common.Tracer
import org.apache.spark.rdd.RDD

object Catalog {

  private def PrintHeader(assetsRdd:RDD[AssetEntity]) = {
    Tracer.Log("===============Catalog Report=====================")
    Tracer.Log(s"number of assets :${assetsRdd.count()}" )
  }

  /**
   * groupBy and foreach each launch a Spark job; foreach runs on the executors, so these lines
   * land in executor logs, not the driver's, in no fixed order.
   */
  private def PrintAdultVsRegularCounts(assetsRdd:RDD[AssetEntity]) = {
    // Adult Vs. Regular
    assetsRdd.groupBy(asset=>asset.IsAdult)
      .foreach(KV=>Tracer.Log(s"isAdult flag ${KV._1}: ${KV._2.size}"))
  }
  private def PrintTagCounts(assetsRdd:RDD[AssetEntity]) = {
    // Tag
    assetsRdd.groupBy(asset=>asset.Tag)
      .foreach(KV=>Tracer.Log(s"Tag ${KV._1}: ${KV._2.size}"))
  }
  private def PrintShowTypeCounts(assetsRdd:RDD[AssetEntity]) = {
    // Show Type
    assetsRdd.groupBy(asset=>asset.ShowType)
      .foreach(KV=>Tracer.Log(s"showType ${KV._1}: ${KV._2.size}"))
  }
  def ShowReport( assetsRdd:RDD[AssetEntity]) = {
    PrintHeader(assetsRdd)
    PrintAdultVsRegularCounts(assetsRdd)
    PrintShowTypeCounts(assetsRdd)
    PrintTagCounts(assetsRdd)
  }
}
