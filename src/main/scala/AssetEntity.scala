/*
 * Turns an id and a JSON text, such as the key and value columns of a Cassandra row, into a flat,
 * serializable set of asset fields. The text is parsed once into a json4s value when the object is
 * built. Each public field is then filled at once by a private extractor that reads one key or
 * walks nested arrays. When data is missing or has the wrong JSON type, a field falls back to
 * "na", an empty string, true or an empty list. Offer holds the typed details of one Offers entry.
 */
import org.json4s.jackson.JsonMethods._
import org.json4s._
import com.datastax.spark.connector.CassandraRow

/**
 * Id is kept as given. JsonString may be null, because the CassandraRow constructor passes null
 * for a missing value column. Only its parsed form is used after construction.
 */
class AssetEntity (val Id : String , JsonString : String) extends Serializable {
	
	//create an asset out of a Cassandra row
	def this(row: CassandraRow) = this(row.getString("key"), row.getStringOption("value").orNull)

	private def getStringWithNonExistingEntries(key :String,JsonInput : JValue) : String = {
	/**
	 * Gives "na" when the key is absent, when its value is not a JSON string (a number such as 7
	 * also gives "na"), or when the input is JNothing.
	 */
	val notAvailable : String = "na"
	(JsonInput \ key) match {
		case JString(out) => out
		case _ => notAvailable
		}
	}

	/**
	 * Only a JSON integer matches, so SeasonNumber 3 gives "3", while "3" as a string or 3.5 gives
	 * "na".
	 */
	private def getIntWithNonExistingEntries(key : String, JsonInput : JValue) : String = {
	val notAvailable : String = "na"
	(JsonInput \ key) match {
		case JInt(out) => out.toString()
		case _ => notAvailable
		}
	}
	
	private def getTag(JsonInput : JValue) : String = {
	val notAvailable : String = "na"
	val multipleEntries : String = "multiple"
	// Collects the string elements of Tags. Exactly one, as in ["Drama"], returns "Drama". An
	// empty list or ["Drama","Comedy"] returns "multiple".
	if (JsonInput \ "Tags" != JNothing) { 
		val tags = for {JArray(tags) <- (JsonInput \ "Tags") 
               	JString(tag) <- tags
               	} yield tag
		tags match {
			case List(one) => one
			case _ => multipleEntries
		}
	}
	else {
		notAvailable
	    }
	}
	
	private def getAdultFlag(JsonInput : JValue) : Boolean = {
	/**
	 * Defaults to true, so an asset whose IsAdult is missing, non-boolean or unparsable counts as
	 * adult.
	 */
	val notAvailable : Boolean = true
	(JsonInput \ "IsAdult") match {
		case JBool(out) => out
		case _ => notAvailable
		}
	}

	private def getGenres(JsonInput : JValue) : List[(String, String)] = {
	// The \\ operator searches at any depth. Each Genres object yields an (id, name) pair only if
	// both Id and Name are strings; any other entry is skipped.
	if (JsonInput \\ "Genres" != JNothing) {
	val genres = for {JArray(items) <- JsonInput \\ "Genres"
                  JObject(obj) <- items
       	          JField("Id", JString(id)) <- obj
	          JField("Name", JString(name)) <- obj
                  } yield ( id, name )
	genres
	    }
	    else 
	    {
		List() 
	    } 
	}

	private def getOffers(JsonInput : JValue) : List[String] = {
	if (JsonInput \\ "Offers" != JNothing) {
	val offers = for {JArray(items) <- JsonInput \\ "Offers"
                  JObject(obj) <- items
                  JField("Id", JString(id)) <- obj
                  } yield (id)
        offers
            }
            else {
                List() 
            }
	}

	/**
	 * An offer is kept only if Id, OfferType and PackageId are strings and Price was parsed as a
	 * decimal number. A whole-number price like 10 is a JInt and drops the offer. QualityLevels
	 * may be absent and then gives an empty list.
	 */
	private def getOfferDetails(JsonInput : JValue) : List[Offer] = {
	if (JsonInput \\ "Offers" != JNothing) { 
		val offerDetails = for {JArray(items) <- JsonInput \\ "Offers"
                  JObject(obj) <- items
                  JField("Id", JString(id)) <- obj
		  JField("OfferType", JString(offerType)) <- obj
                  JField("Price", JDouble(price)) <- obj
		  JField("PackageId", JString(packageId)) <- obj
                  qualityLevels = for { JField("QualityLevels", JArray(qls)) <- obj
                    JString(levels) <- qls
                    } yield (levels)
		  
		  } yield new Offer(id, offerType, price, packageId, qualityLevels)
		offerDetails
            }
            else {
                List()
            }
	}
	
	/**
	 * Gathers the integer Groups of every Offers entry and removes repeats, e.g. [1,2] and [2,3]
	 * give List(1,2,3).
	 */
	private def getRights(JsonInput : JValue) : List[Int] = {
		if (JsonInput \\ "Offers" != JNothing) { 
                val rights = for {JArray(items) <- JsonInput \\ "Offers"
                  JObject(obj) <- items
                  JField("Groups", JArray(rights)) <- obj
                  JInt(right) <- rights
                  } yield right.toInt
		rights.distinct
		    }
		    else 
                    {
                        List() 
                    }
	}

        private def getRightsInOffers(JsonInput : JValue) : List[Int] = {
                if (JsonInput \\ "Offers" != JNothing) {
                val rights = for {JArray(items) <- JsonInput \\ "Offers"
                  JObject(obj) <- items
                  JField("Groups", JArray(rights)) <- obj
                  JInt(right) <- rights
                  } yield right.toInt
                rights.distinct
                    }
                    else
                    {
                        List()
                    }
        }

        // Same walk over Seasons. Combined with offer rights in RightsCombined, offers [1,2] and
        // seasons [2,5] give List(1,2,5).
        private def getRightsInSeasons(JsonInput : JValue) : List[Int] = {
                if (JsonInput \\ "Seasons" != JNothing) {
                val rights = for {JArray(items) <- JsonInput \\ "Seasons"
                  JObject(obj) <- items
                  JField("Groups", JArray(rights)) <- obj
                  JInt(right) <- rights
                  } yield right.toInt
                rights.distinct
                    }
                    else
                    {
                        List()
                    }
        }


	/**
	 * RoleName must equal Role exactly, including case. Matching entries need string PersonId and
	 * PersonName to produce an (id, name) pair.
	 */
	private def getRoles(Role : String , JsonInput : JValue) : List[(String,String)] = {
		if (JsonInput \\ "Roles" != JNothing) {
                val roles = for {JArray(items) <- JsonInput \\ "Roles"
                  JObject(obj) <- items
		  JField("RoleName", JString(roleName)) <- obj
		  if roleName == Role
                  JField("PersonId", JString(id)) <- obj
                  JField("PersonName", JString(name)) <- obj
                  } yield ( id, name )
                roles
		    }
		    else
		    {
			List() 
		    }
		
	}

	/**
	 * Yields (System, Value) pairs. A Value stored as a number is skipped.
	 */
	private def getRatings(JsonInput : JValue) : List[(String,String)] = {
		if (JsonInput \\ "Ratings" != JNothing) {		 
		val ratings = for {JArray(items) <- JsonInput \\ "Ratings"
		  JObject(obj) <- items
                  JField("System", JString(system)) <- obj
                  JField("Value", JString(value)) <- obj
                  } yield (system,value)
                ratings
		    }
		    else
		    {
			List() 
		    }
		
	} 

	//create a Json4s Json object from the json string; JNothing if it is null or cannot be parsed
 	private val JsonInput : JValue = try { 
		parse(JsonString)
	} catch { 
		case _: Throwable => JNothing
	}

	//extract all required information from the Json-formatted string
	val ProgramId : String = getStringWithNonExistingEntries("ProgramId",JsonInput)
	/**
	 * Each val below must stay after JsonInput's declaration. Scala initializes vals in textual
	 * order, so one moved above it would read JsonInput as null.
	 */
	val SeriesId : String = getStringWithNonExistingEntries("SeriesId",JsonInput)
	val ShowType : String = getStringWithNonExistingEntries("ShowType",JsonInput)
	val Name : String = getStringWithNonExistingEntries("Name",JsonInput)
	val ProviderId : String = getStringWithNonExistingEntries("ProviderId",JsonInput)
	val Language : String = getStringWithNonExistingEntries("Language",JsonInput)
	/**
	 * When parsing failed, these fields become an empty string instead of "na". A parsed document
	 * that lacks the key still gives "na".
	 */
	val SeasonNumber : String = if (JsonInput != JNothing) {
		getIntWithNonExistingEntries("SeasonNumber",JsonInput)
	} else ""
	val EpisodeNumber : String = if (JsonInput != JNothing) {
		getStringWithNonExistingEntries("EpisodeNumber",JsonInput)
	} else ""
	val EpisodeName : String = if (JsonInput != JNothing) {
		getStringWithNonExistingEntries("EpisodeName",JsonInput)
	} else ""
	val Tag : String = getTag(JsonInput)
	val IsAdult : Boolean = getAdultFlag(JsonInput)
	val Genres : List[(String,String)] = getGenres(JsonInput)
	val Offers : List[String] = getOffers(JsonInput)
	val OfferDetails : List[Offer] = getOfferDetails(JsonInput)
	val Rights : List[Int] = getRights(JsonInput)
	
	//The rights of an asset are a union of the rights on the offers and the rights on the seasons the asset is part of
        //this union has only distinct entries

	val RightsCombined : List[Int] = ((getRightsInOffers(JsonInput)) ++ (getRightsInSeasons(JsonInput))).distinct	
	val Ratings : List[(String,String)] = getRatings(JsonInput)
	val Directors : List[(String,String)] = getRoles("Director", JsonInput)
	val Actors : List[(String,String)] = getRoles("Actor", JsonInput)
	/**
	 * Reads the key spelled RuntimeSeconds, as integer text or "na".
	 */
	val RunTimeSeconds = getIntWithNonExistingEntries("RuntimeSeconds", JsonInput)
	/**
	 * Never set from the JSON; it starts empty and is mutable so callers can fill it in later.
	 */
	var CallLetters : String = ""
	var ProgramViewed = if (JsonInput != JNothing) {
		getStringWithNonExistingEntries("ProgramViewed",JsonInput)
		} else ""
}

/**
 * Plain holder; Serializable so it can be serialized along with an AssetEntity's OfferDetails.
 */
class Offer(val id : String, val offerType : String, val price : Double, val packageId : String, val qualityLevels : List[String]) extends Serializable
