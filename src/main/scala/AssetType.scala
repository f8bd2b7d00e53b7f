/**
 * Holds the three asset type names as mutable string fields.
 */
object AssetType {
    var Movie = "Movie"
    var TVShow ="TVShow"
    var Package = "Package"
}
