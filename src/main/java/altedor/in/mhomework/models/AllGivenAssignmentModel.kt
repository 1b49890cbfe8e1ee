/*
 * Holds one assignment's subject, its title, and the type and location of its file.
 */
package altedor.`in`.mhomework.models

data class AllGivenAssignmentModel(
    var subjectName : String,
    var title : String,
    var fileType : String,
    var fileUrl : String,
)
