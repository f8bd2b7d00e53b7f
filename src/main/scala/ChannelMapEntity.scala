/*
 * Turns a Cassandra row holding a key and a JSON text value into lists of channels and service
 * collections. The JSON is parsed once at construction, and both lists are then built eagerly from
 * that parsed value. Objects missing a required field, or holding it with another JSON type, are
 * dropped without error.
 */
import com.datastax.spark.connector.CassandraRow

class ChannelMapEntity(val Id:String, JsonString:String) extends Serializable {
  
  import org.json4s._
  import org.json4s.jackson.JsonMethods._
  
   def this(row: CassandraRow) = {
    this(row.getString("key"), row.getStringOption("value").orNull)
  }
  
  // JNothing when the stored value is null or not valid JSON
  private val JsonInput: JValue = try {
    parse(JsonString)
  } catch {
    case e: Throwable => JNothing
  }
      
  val Channels: List[Channel] = getChannels(JsonInput)
  val ServiceCollections: List[ServiceCollection] = getServiceCollections(JsonInput)
  
 private def getServiceCollections(JsonInput: JValue):List[ServiceCollection] = {
  val collections = JsonInput \\ "ServiceCollections"
  if (JNothing == collections) Nil
  else for {
    JArray(fields) <- collections
    JObject(field) <- fields
    JField("Id",  JString(serviceCollectionId)) <- field
    JField("StationId", JString(stationId)) <- field
    JField("ServiceItems", JArray(serviceItems)) <- field
    // Service items without a string ServiceId are left out, and an empty ServiceItems array gives
    // Nil.
    items = for {
      JObject(serviceItem) <- serviceItems
      JField("ServiceId", JString(item)) <- serviceItem
    } yield item
  } yield new ServiceCollection(serviceCollectionId, stationId, items)
 }   
   
 private def getChannels(JsonInput: JValue):List[Channel] = {
  val channels = JsonInput \\ "Channels"
  if (JNothing == channels) Nil
  else for {
    JArray(fields) <- channels
    JObject(field) <- fields
    // JInt matches only integer numbers, so a channel with "ChannelNumber": 5.0 parses as JDouble
    // and is skipped.
    JField("ChannelNumber",  JInt(channelNumber)) <- field
    JField("ServiceCollectionId",  JString(serviceCollectionId)) <- field
    JField("CallLetters", JString(callLetters)) <- field
    JField("StationId", JString(stationId)) <- field
    JField("Name", JString(name)) <- field
  } yield new Channel(channelNumber, serviceCollectionId, callLetters, stationId, name)
 }
}

class Channel(val ChannelNumber:BigInt, val ServiceCollectionId:String, val CallLetters:String, val StationId:String, val Name:String) extends Serializable {
  var ProgramName: String = ""
}

class ServiceCollection(val serviceCollectionId: String, val stationId: String, val serviceId: List[String]) extends Serializable {
}
