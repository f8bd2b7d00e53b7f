import java.io.{File, PrintWriter}

/**
 * The local-file sink. AzureBlob extends it for the Azure Blob sink.
 */
class Storage {
  private var writer: PrintWriter = _

  def SetSource(fileName: String): Unit = {
    writer = new PrintWriter(new File(fileName), "UTF-8")
  }

  def PutString(text: String): Unit = {
    writer.write(text)
  }

  def Close(): Unit = {
    writer.close()
  }
}
