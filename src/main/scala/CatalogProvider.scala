/*
 * Reads catalog tables from a Cassandra keyspace named in the config into Spark RDDs of entity
 * objects, and resolves a live channel's call letters and current program name. The channel-map,
 * schedule and live-program RDDs start empty, and callers fill them, for example from
 * getLiveChannelsMapping, getLiveSchedules and getLivePrograms, before calling getLiveChannelInfo.
 */
import ConfigParser.ConfigParser
import com.datastax.spark.connector._
import org.apache.spark.SparkContext
import org.apache.spark.rdd.RDD

class CatalogProvider(config: ConfigParser, sc: SparkContext) extends Serializable {
  var catalog =config.getCatalogKeySpace()
   private val titleDetailsTable ="cache_full_title_details"
   private val seriesDetailsTable ="cache_full_series_details"
   private val packageDetailsTable ="cache_full_package_details"
   private val channelMapsTable="cache_full_channel_maps"
   private val programSchedulesTable="cache_full_program_schedules"
  private val programDetailsLive ="cache_full_program_details_live"


  /**
   * These three fields feed getLiveChannelInfo, and while they stay empty its first() calls throw.
   */
  var ChannelMappingRdd: RDD[ChannelMapEntity] =sc.emptyRDD[ChannelMapEntity]
  var ProgramSchedulesRdd: RDD[ProgramSchedulesEntity] = sc.emptyRDD[ProgramSchedulesEntity]
  var ProgramDetailsLiveRdd: RDD[ProgramLiveEntity] = sc.emptyRDD[ProgramLiveEntity]


  def getTitleDetailsRDD = getAssetRDD(titleDetailsTable)
  def getSeriesDetailsRDD = getAssetRDD(seriesDetailsTable);
  private def getProgramLiveName(programId:String):String =
    ProgramDetailsLiveRdd.filter(p=>p.ProgramId==programId)
        .first()
        .Name
  def getPackageDetailsRDD = getPackageRDD(packageDetailsTable)

  /**
   * Chains three lookups. It takes the first service collection whose serviceId contains
   * serviceId, then the first channel in that collection, then the first schedule on the
   * collection's station whose window covers startTime. Each first() runs a Spark job and throws
   * when nothing matches.
   */
  def getLiveChannelInfo(serviceId: String,
                         startTime:String ): List[String] =
  {
    val collection = ChannelMappingRdd.flatMap(c => c.ServiceCollections).filter(s => s.serviceId.contains(serviceId)).first()
    val channel = ChannelMappingRdd.flatMap(c => c.Channels)
      .filter(c => c.ServiceCollectionId == collection.serviceCollectionId).first()
    val programId = ProgramSchedulesRdd.flatMap(p => p.schedules)
      .filter(s => s.StationId == collection.stationId && s.StartUtc <= startTime && startTime < s.EndUtc)
      .first().ProgramId
    channel.ProgramName = getProgramLiveName(programId)
    List(channel.CallLetters, channel.ProgramName)
  }

  def getLiveChannelsMapping(): RDD[ChannelMapEntity] ={
        getChannelsDetailsRDD(channelMapsTable)
  }

  def getLiveSchedules(): RDD[ProgramSchedulesEntity] = {
    getSchedulesRDD(programSchedulesTable)
  }

  def getLivePrograms(): RDD[ProgramLiveEntity] ={

    sc.cassandraTable(catalog, programDetailsLive).map(row => new ProgramLiveEntity(row))
  }
  def getAssetRDD(table:String): RDD[AssetEntity] = {
    sc.cassandraTable(catalog, table).map(row => new AssetEntity(row))
  }
  def getPackageRDD(table:String): RDD[PackageEntity] = {
    sc.cassandraTable(catalog, table).map(row => new PackageEntity(row))
  }
  private def getChannelsDetailsRDD(table:String): RDD[ChannelMapEntity] = {
    sc.cassandraTable(catalog, table).map(row => new ChannelMapEntity(row))
  }
  private def getSchedulesRDD(table:String): RDD[ProgramSchedulesEntity] = {
    sc.cassandraTable(catalog, table).map(row => new ProgramSchedulesEntity(row))
  }
}
