/*
 * Holds page metadata that Gson reads from JSON and tells callers which page to request next.
 */
package priveria.crush.architecture.models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class Pagination {
    companion object {
        fun create(string: String): Pagination? {
            return Gson().fromJson(string, Pagination::class.java)
        }
    }

    @SerializedName("current_page") var currentPage: Int = 0

    @SerializedName("item_per_page") var pageItems: Int = 0

    @SerializedName("total") var totalItems: Int = 0

    @SerializedName("last_page") var totalPages: Int = 0

    fun nextPage(): Int {
        return currentPage + 1
    }

    fun hasNext(): Boolean {
        // With currentPage 3 and totalPages 3, nextPage is 4 and this is false, and all-zero
        // defaults give 1 <= 0, also false.
        return nextPage() <= totalPages
    }
}
