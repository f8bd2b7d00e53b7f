/*
 * Collects text lines in memory and writes them to a Storage as one string, preceded by a header
 * line. The header records the version, this host's name, the construction time as start and the
 * time of the Write call as end.
 */
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.{Calendar, Date}
import scala.collection.mutable.ListBuffer

class CacheManager (val version:String) {
  private val startTime = Calendar.getInstance().getTime
  private val host = InetAddress.getLocalHost.getHostName
  private val stringBuffer = ListBuffer[String]()

  def AddToBuffer(inputString: String): Unit = {
    stringBuffer += inputString
  }
  def AddToBuffer(inputStringArray: Array[String]): Unit = {
    inputStringArray.foreach(inputString=>stringBuffer += inputString)
  }
  /**
   * The buffer is not cleared, so calling Write twice stores every earlier line again under a new
   * header.
   */
  def Write(storage: Storage): Unit = {
    val endTime = Calendar.getInstance().getTime
    val header = MakeHeader(version, host, startTime, endTime)
    storage.PutString(header + stringBuffer.mkString("\n"))
  }
  def MakeHeader(version: String, source: String, startTime: Date, endTime: Date): String = {
    val dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
    var header: String = "<Header>|#|"
    header += "{\"Version\":\"" + version + "\","
    header += "\"GenerationSource\":\"" + source + "\","
    header += "\"GenerationStartTime\":\"" + dateFormat.format(startTime) + "\","
    header += "\"GenerationEndTime\":\"" + dateFormat.format(endTime) + "\"}\n"
    header
  }
}
