/*
 * Holds the form values that the view model turns into plain-text and multipart request parts.
 */
package com.weldato.famileo.app.child.edition.form.viewmodel

import java.io.File

data class NewChild(val firstName: String,
                    val lastName: String,
                    val birthday: String,
                    val isMale: Int?,
                    val image: File?)
