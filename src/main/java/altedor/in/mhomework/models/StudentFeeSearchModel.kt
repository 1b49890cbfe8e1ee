/*
 * Holds one student's identity, contact and fee figures as a Serializable value that can be put
 * into a Bundle.
 */
package altedor.`in`.mhomework.models

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; both fee
 * amounts start at 0.
 */
data class StudentFeeSearchModel(
    var studentId: String = "",
    var studentName: String = "",
    var rollNo: String = "",
    var fatherName: String = "",
    var collegeName: String = "",
    var schoolId : String = "",
    var villageName: String = "",
    var mobileNo: String = "",
    var totalFee: Int = 0,
    var balanceFee: Int =0
) : Serializable
