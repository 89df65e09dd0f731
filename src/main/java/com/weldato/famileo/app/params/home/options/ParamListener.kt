/*
 * Receives the Param of a tapped row; SupportAndParamsActivity is the implementation.
 */
package com.weldato.famileo.app.params.home.options

interface ParamListener {
    fun onParamSelected(param: Param)
}
