import com.datastax.spark.connector._
import org.json4s.jackson.JsonMethods._
import org.json4s._

class ProgramSchedulesEntity(val Id: String, JsonString: String) extends Serializable {
  /**
   * A missing value column becomes null through orNull, and the catch-all handler on the parse
   * below absorbs any resulting failure.
   */
  def this(row: CassandraRow) = this(row.getString("key"), row.getStringOption("value").orNull)

  /**
   * Any parse failure leaves JsonInput JNothing instead of throwing from the constructor.
   */
  private val JsonInput: JValue = try {
    parse(JsonString)
  } catch {
    case _ : Throwable => JNothing
  }

  /**
   * This must stay after JsonInput because vals initialise in declaration order; moved above it,
   * getSchedules would receive null.
   */
  val schedules : List[ProgramSchedule] = getSchedules(JsonInput)
  private def getSchedules(JsonInput: JValue): List[ProgramSchedule] = {
    JsonInput match {
      case JNothing => List()
      case _ => {
        // Every array found anywhere in the document is searched for schedule objects
        for {
          JArray(fields) <- JsonInput
          JObject(field) <- fields
          // An object missing any of the four keys, or holding a non-string value for one, yields
          // no schedule.
          JField("StationId", JString(stationId)) <- field
          JField("ProgramId", JString(programId)) <- field
          JField("StartUtc", JString(startUtc)) <- field
          JField("EndUtc", JString(endUtc)) <- field
        } yield ProgramSchedule(stationId, programId, startUtc, endUtc)
      }
    }      
  }
}

class ProgramLiveEntity(val Id: String, JsonString: String) extends Serializable {
  def this(row: CassandraRow) = this(row.getString("key"), row.getStringOption("value").orNull)

  private val JsonInput: JValue = try {
    parse(JsonString)
  } catch {
    case _ : Throwable => JNothing
  }

  /**
   * Lookups only read direct children of the root object.
   */
  val Description : String = getStringWithNonExistingEntries("Description", JsonInput)
  val Name : String = getStringWithNonExistingEntries("Name", JsonInput)
  val ProgramId : String = getStringWithNonExistingEntries("Id", JsonInput)            

  private def getStringWithNonExistingEntries(key: String, JsonInput: JValue): String = {
    val notAvailable = "na"
    // Missing keys and non-string values both become na, so {"Id": 42} gives ProgramId na.
    JsonInput \ key match {
      case JString(s) => s
      case _:JValue => notAvailable
    }      
  }
}

/**
 * Times stay as the raw JSON strings, unparsed.
 */
case class ProgramSchedule(StationId: String, ProgramId: String, StartUtc: String, EndUtc: String)
