/*
 * Joins a family member's first and last name with one space.
 */
package app.navigation

import com.weldato.famileo.service.FamilyMemberResponse

val FamilyMemberResponse.name: String
get() = "$firstName $lastName"
