/**
 * Mutable, serializable record of one report value with its scenario, level, date, key, names,
 * modification time and time resolution.
 */
class ReportTable(
                   var ScenarioId:Int,
                   var ReportLevel:Int,
                   var DateId:Int,
                   var KeyId:String,
                   var DisplayName:String,
                   var ExternalId:String,
                   var LastModified:org.joda.time.DateTime ,
                   var TimeResolutionId:Int,
                   var Value:Float
                   ) extends java.io.Serializable {}
