/*
 * Describes one live class session and is Serializable, so it can be put into a Bundle or an
 * Intent extra.
 */
package altedor.`in`.mhomework.models

import java.io.Serializable

data class LiveClassModel(
    var subject : String,
    var timing: String,
    var status : String,
    var hyperlink : String,
    var description : String

) : Serializable {
    /**
     * Returns only the subject, so any string conversion of this object gives the subject name
     * alone.
     */
    override fun toString(): String {
        return subject
    }
}
