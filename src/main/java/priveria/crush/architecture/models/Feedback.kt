/*
 * Holds a feedback entry's type, message, photo and ratings as strings.
 */
package priveria.crush.architecture.models

class Feedback {

    var type: String = ""
    var message: String = ""
    var photo: String = ""
    var ratings: String = ""

}
