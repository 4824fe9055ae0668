/*
 * Searches for match candidates of the current account's user and returns one page of users with
 * its pagination. Optional filters for age bounds, gender and location are added to a parameter
 * map only when they are present and valid. The map is then sent as a GET through
 * ServiceREST.request, and the callback receives either the parsed users or an error.
 */
package priveria.crush.rest.services

import android.content.Context
import android.util.Log
import priveria.crush.architecture.models.Pagination
import priveria.crush.architecture.models.User
import priveria.crush.rest.HttpRequest
import priveria.crush.rest.HttpRequestMethod
import priveria.crush.rest.ServiceREST
import priveria.crush.utilities.managers.AFAccountManager

object SearchREST {

    fun search(context: Context,gender :String? = null,minAge : Int? = null, maxAge: Int?=null,
               distance: Int?=null, latitude: Double?=null, longitude: Double?=null,
               completion:(users: ArrayList<User>?, pagination: Pagination?, error: Exception?)->Unit) {

        val userId = AFAccountManager.user?.id ?: 0
        val params = mutableMapOf<String, Any>()
        // The page is always 1 with 30 per page. There is no paging argument, so this method
        // cannot fetch later pages.
        params["page"] =  1
        params["per_page"] =  30

        if(minAge!= null){
            params["minimum_age"] =  minAge
        }

        if(maxAge!= null){
            params["maximum_age"] =  maxAge
        }

        // Only the two accepted values are forwarded. Any other string, such as "any", is dropped,
        // so the search is not filtered by gender.
        gender?.let {
            if(it == "male" || it == "female"){
                params["gender"] =  it
            }
        }

        Log.e("Print123", "gender: ${gender}, and min age: ${minAge} and max age: ${maxAge} and distance: $distance")

        // The location filter needs all three values. If coordinates are given but distance is
        // null, no location key is sent at all.
        if (latitude != null && longitude != null && distance !=null ) {
            Log.e("kis23", "Distance: ${distance}, and latitude: ${latitude}, and longitude: ${longitude}" )
            // Sent as the bracketed keys of one location object.
            params["location[latitude]"] = latitude
            params["location[longitude]"] = longitude
            params["location[radius]"] = distance

        }


        val request = HttpRequest("users/$userId/matches/search", params,HttpRequestMethod.GET)
        ServiceREST.request(context, request) { response ->
            if(response.isHttpSuccess){
                try {
                    // Any exception from pagination or user parsing yields (null, null, e).
                    val pagination = Pagination.create(response.paginationString)
                    val users = User.createArray(response.dataString)
                    completion(users, pagination, null)
                }
                catch (e: Exception) {
                    completion(null, null, e)
                }
            }
            else{
                completion(null, null, response.afError)
            }
        }
    }

}
