/*
 * One FAQ entry, which may hold nested child entries; only the identifier is required.
 */
package com.weldato.famileo.app.faq.model

data class FaqItem(
    val identifier: Int,
    val name: String?,
    val text: String?,
    val icon: String?,
    val items: List<FaqItem>?,
)
