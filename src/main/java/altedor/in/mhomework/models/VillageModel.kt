/*
 * Holds a village's name and id, serializable, and displays itself as its name.
 */
package altedor.`in`.mhomework.models

import java.io.Serializable

data class VillageModel(
        var villageName: String,
        var villageId: String
) : Serializable {

    override fun toString(): String {
        return villageName
    }
}
