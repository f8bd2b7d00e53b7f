/**
 * Holds the name string for the assets-purchased report.
 */
object ReportConst {
  val AssetsPurchasedReport="AssetsPurchasedReport"
}
