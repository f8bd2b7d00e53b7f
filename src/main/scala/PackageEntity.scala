import com.datastax.spark.connector.CassandraRow
import org.json4s._
import org.json4s.jackson.JsonMethods._

class PackageEntity(
                     val Id: String, JsonString: String
                   ) extends Serializable {
  def this(row: CassandraRow) = {
    this (
      row.getString("key"),

      // This contains the JSON that will be parsed
      row.getStringOption("value").orNull
    )
  }
  /**
   * Must stay above Name and ItemType, since vals initialize in order. Any parse failure is
   * swallowed and leaves this JNothing.
   */
  private val JsonInput =
    try {
      parse(JsonString)
    } catch {
      case ex: Throwable => JNothing
    }
  val Name = getStringWithNonExistingEntries("Name", JsonInput)
  val ItemType = getStringWithNonExistingEntries("ItemType", JsonInput)

  private def getStringWithNonExistingEntries (key: String, JsonInput:JValue): String = {
    val notAvailable = "na"
    (JsonInput \ key) match  {
      case JString(value) => value
      // A missing or non-string field yields "na".
      case _ => notAvailable
    }
  }
}
