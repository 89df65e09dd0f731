/*
 * Pairs an entry kind with an optional route, which only Support and CGU use.
 */
package com.weldato.famileo.app.params.home.options

data class Param(val type: ParamType, val path: String?)
