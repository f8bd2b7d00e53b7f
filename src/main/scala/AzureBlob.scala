import java.net.URI

import com.microsoft.azure.storage.{CloudStorageAccount, StorageCredentialsAccountAndKey, StorageUri}
import com.microsoft.azure.storage.blob.CloudBlockBlob

/**
 * The Azure Blob sink. The endpoint is the account's public one unless the system property
 * azureBlob.endpoint names another, such as Azurite's http://127.0.0.1:10000/<account>.
 */
class AzureBlob(account: String, key: String) extends Storage {
  private val endpoint = System.getProperty("azureBlob.endpoint", s"https://$account.blob.core.windows.net")
  private val blobClient = new CloudStorageAccount(new StorageCredentialsAccountAndKey(account, key),
    new StorageUri(new URI(endpoint)), null, null).createCloudBlobClient()
  private var blob: CloudBlockBlob = _

  def SetSource(container: String, blobName: String): Unit = {
    val blobContainer = blobClient.getContainerReference(container)
    blobContainer.createIfNotExists()
    blob = blobContainer.getBlockBlobReference(blobName)
  }

  override def PutString(text: String): Unit = {
    blob.uploadText(text)
  }

  // uploadText sends the whole blob at once, so nothing stays open.
  override def Close(): Unit = {
  }
}
