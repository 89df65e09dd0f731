/*
 * Display name of a child: first and last name joined by one space.
 */
package app.utils

import app.model.Child

val Child.name get() = "$firstName $lastName"
