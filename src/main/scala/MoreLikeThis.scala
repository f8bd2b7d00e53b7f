/*
 * Builds, for each catalog asset, a ranked list of similar assets and writes all lists to one
 * configured store. Generate loads assets through PrepareMLTRdd, drops trailers, broadcasts the
 * full set so each asset is compared with every other on the executors, scores pairs with
 * similarity and trims each ranking with RightsFilter. Results are gathered on the driver as
 * sorted "id|#|id1,id2,..." lines, buffered in a cache manager and written to the sink chosen by
 * sink.type.
 */
import ConfigParser._
import Microsoft.TV.Cloud.Analytics.SparkJobs.Common.Tracer
import com.typesafe.config.Config
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD

import scala.collection.mutable

object MoreLikeThis {
  /**
   * Per-match score weights used by similarity: a shared genre counts three times a shared actor.
   */
  val genreWeight = 3
  val directorWeight = 2
  val actorWeight = 1

  def Generate(sc: SparkContext, config: Config) : Unit = {
    val moreLikeThisCache = new CacheManager("1.1")

    // 1. get data
    val cfgParser = new ConfigParser(config)

    val allAssetsKV = PrepareMLTRdd(cfgParser, sc)
    Catalog.ShowReport(allAssetsKV.map(x => x._2))
    // Cache original data
    val originalData = allAssetsKV.filter(assetKV => assetKV._2.Tag != "Trailer").cache()
    allAssetsKV.unpersist()

    // Cache the referred data and broadcast it
    val broadcastReferredData = sc.broadcast(originalData.collect())

    // Broadcast variables
    val broadcastNumberOfMatches = sc.broadcast(config.getInt("numberOfMatches"))

    val moreLikeThisList = originalData.map(originalAssetKV =>{

      // 2. compute
      val originalAsset = originalAssetKV._2
      val originalAssetId = originalAssetKV._1
      val referredData = broadcastReferredData.value
      val numberOfMatches = broadcastNumberOfMatches.value

      // Assets sharing no right with the original, or scoring zero or less, never appear in the
      // ranking.
      val sortedAssetsKV =
      // 1. ignore self
        referredData.filter(referredAssetKV => {
          (referredAssetKV._1 != originalAssetId)}).
        // 2. ignore assets w/o intersect rights to original asset
        filter { referredAssetKV =>
          (referredAssetKV._2.RightsCombined.intersect(originalAsset.RightsCombined).nonEmpty)}.
        // 3. calculate relevant score for each asset
        map { referredAssetKV =>
          val referredAsset = referredAssetKV._2
          val score = similarity(referredAsset, originalAsset)
          (score, referredAssetKV)
        }.
        // 4. ignore assets whose relevant score is <=0
        filter(a => a._1>0).
        // 5. sort relevant score
        sortWith(_._1 > _._1).
        // 6. extract assetIds
        map(a => a._2)

      // Trims the best-first ranking so that each of the original's rights gets at most
      // numberOfMatches assets.
      val sortedStr =  RightsFilter(sortedAssetsKV, originalAsset.RightsCombined, numberOfMatches)

      // 3. format: assetId|#|id1,id2,...
      (originalAssetId + "|#|" + sortedStr)
    }).collect().sorted

    moreLikeThisCache.AddToBuffer(moreLikeThisList)

    val sinkType= config.getString("sink.type")
    // Any sink.type other than azureBlob or local fails the job before anything is written.
    val sink: Storage = sinkType match{
      case "azureBlob" =>
        val azureBlob: AzureBlob = new AzureBlob(config.getString("sink.azureBlob.account"), config.getString("sink.azureBlob.key"))
        azureBlob.SetSource("cache-full-analytics-similar-items", "morelikethis")
        azureBlob
      case "local" =>
        val local: Storage = new Storage()
        local.SetSource(config.getString("sink.local.filename"))
        local
      case _ =>
        throw new Exception("Invalid sink.type. should be either azureBlob or local")
    }

    // The finally block closes the sink even when Write throws.
    try moreLikeThisCache.Write(sink)
    finally sink.Close()
  }

  def similarity(asset1: AssetEntity, asset2: AssetEntity): Int = {

    // similarity can be defined by how many genres, actors, directors they share

    if (asset1.IsAdult != asset2.IsAdult)
      return -1
    val genres1: List[String] = asset1.Genres.map(item => item._1)
    val genres2: List[String] = asset2.Genres.map(item => item._1)

    val directors1: List[String] = asset1.Directors.map(item => item._1)
    val directors2: List[String] = asset2.Directors.map(item => item._1)

    val actors1: List[String] = asset1.Actors.map(item => item._1)
    val actors2: List[String] = asset2.Actors.map(item => item._1)

    // List.intersect keeps duplicates up to the smaller count. For example, 2 shared genres, 1
    // director and 0 actors give 3*2 + 2*1 + 0 = 8.
    val genreCommon    = genres1.intersect(genres2).length
    val directorCommon = directors1.intersect(directors2).length
    val actorCommon    = actors1.intersect(actors2).length

    return (genreWeight * genreCommon  +
      directorWeight * directorCommon +
      actorWeight * actorCommon)
  }

  def PrepareMLTRdd(cfgParser: ConfigParser, sc: SparkContext) : RDD[(String, AssetEntity)] = {
    val catalogProvider = new CatalogProvider(cfgParser, sc)
    // Only titles whose SeriesId is "na" are kept; they are keyed by ProgramId, while series are
    // keyed by their own Id.
    val titleDetails = catalogProvider.getTitleDetailsRDD.
      filter(asset => asset.SeriesId.equals("na")).map(asset => (asset.ProgramId, asset))


    val seriesDetails =  catalogProvider.getSeriesDetailsRDD.map(asset => (asset.Id, asset))

    // distinct removes exact duplicate pairs, so a key has several group entries only when its
    // assets differ.
    val assetsRdd = (titleDetails ++ seriesDetails).filter(assetKV => assetKV._2.RightsCombined.nonEmpty).distinct().groupBy(x => x._1)
    assetsRdd.filter(_._2.size > 1).
      foreach(duplicateAsset => Tracer.Log("Warning! Duplicated item:" + duplicateAsset._1))
    // Each such conflict is resolved by keeping whichever entry is last in its group.
    val assetsUnion: RDD[(String, AssetEntity)] = assetsRdd.map(x=>x._2.last)

    // cleanup
    titleDetails.unpersist()
    seriesDetails.unpersist()
    assetsRdd.unpersist()

    assetsUnion
  }

  /**
   * Walks the ranking in order and gives each of the original's rights nMatches tokens.
   */
  def RightsFilter(sorted:Array[(String, AssetEntity)], assetRights: List[Int], nMatches: Int): String = {
    var matchedString = ""

    // use tokens to avoid starving rights whose ranks are low
    val tokens = new mutable.HashMap[Int, Int]()
    assetRights.foreach(right => tokens += (right -> nMatches))

    sorted.foreach(matchedKV => {
      val matched = matchedKV._2
      val matchedId = matchedKV._1
      var pickThisAsset = false
      var separator = ""

      matched.RightsCombined.foreach(right => {
        if (tokens.contains(right)){
          pickThisAsset = true
          // An asset is picked if it holds any right with tokens left. Each of its rights that is
          // still in the map uses up one token, and a right is removed when its last token is
          // spent.
          if (tokens(right) == 1) tokens -= right
          else tokens(right) -= 1
        }
      })

      if(pickThisAsset){
        matchedString += separator + matchedId
        separator = ","
      }

      // Returns once every right is used up. For example, rights [1,2] with nMatches 2 and
      // candidates A[1], B[1,2], C[2] give "A,", then "A,B,", then "A,B,C".
      if (tokens.isEmpty)
        return matchedString

      // A picked id is followed by a comma unless it spent the last token, so a ranking that runs
      // out first leaves a trailing comma.
      if(pickThisAsset){
        matchedString += ","
      }
    })
    return matchedString
  }
}
