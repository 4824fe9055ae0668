/*
 * Fetches the full sticker list, saves it through AFStickers, and then hands the same list to the
 * caller. HTTP failures and parse exceptions go to the completion callback as errors.
 */
package priveria.crush.rest.services

import android.content.Context
import priveria.crush.architecture.models.Stickers
import priveria.crush.rest.HttpRequest
import priveria.crush.rest.ServiceREST
import priveria.crush.utilities.managers.AFStickers

object SticersREST  {

    fun getAllSticers(context: Context, completion:(stickers: ArrayList<Stickers>?, error: Exception?)->Unit) {
        val request = HttpRequest("stickers")
        ServiceREST.request(context, request) { response ->
            if(response.isHttpSuccess){
                try {
                    val stickers = Stickers.createArray(response.dataString)
                    stickers?.let {
                        // The list is stored before completion runs, so the store is updated by
                        // the time the callback is called.
                        AFStickers.saveStickers(it)
                        completion(it, null)
                    }
                }
                catch (e: Exception) {
                    completion(null, e)
                }
            }
            else{
                completion(null, response.afError)
            }
        }
    }
}
