/*
 * Runs the whole job against the local Azurite emulator with the azureBlob sink and checks that
 * the uploaded blob holds the header and the expected similar-item lines.
 */
import java.net.URI

import com.microsoft.azure.storage.{CloudStorageAccount, StorageCredentialsAccountAndKey, StorageUri}
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.Test

class AzureBlobTest {
  @Test def jobWritesTheBlobOnAzurite(): Unit = {
    TestCatalog.WriteAssets()
    val config = ConfigFactory.load()
    val (account, key) = (config.getString("sink.azureBlob.account"), config.getString("sink.azureBlob.key"))
    val endpoint = s"http://127.0.0.1:10000/$account"
    val blob = new CloudStorageAccount(new StorageCredentialsAccountAndKey(account, key), new StorageUri(new URI(endpoint)), null, null)
      .createCloudBlobClient().getContainerReference("cache-full-analytics-similar-items").getBlockBlobReference("morelikethis")
    // Deleting first makes sure the blob read afterwards was written by this run.
    blob.deleteIfExists()
    // AzureBlob reads this property for its endpoint; it is cleared in finally so later code falls
    // back to the public endpoint.
    System.setProperty("azureBlob.endpoint", endpoint)
    val sc = MoreLikeThisJob.getLocalSparkContext()
    try MoreLikeThisJob.runJob(sc, ConfigFactory.parseString("sink.type = azureBlob"))
    finally { sc.stop(); System.clearProperty("azureBlob.endpoint") }

    val lines = blob.downloadText().split("\n").toList
    assertTrue(lines.head, lines.head.startsWith("<Header>|#|{\"Version\":\"1.1\""))
    assertEquals(TestCatalog.ExpectedLines, lines.tail)
  }
}
