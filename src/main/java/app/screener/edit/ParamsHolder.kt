/*
 * Wraps one ImpactParams instance and hands it back through getParams.
 */
package app.screener.edit

import modifyscreener.ImpactParams

class ParamsHolder(private val params: ImpactParams) {
    fun getParams(): ImpactParams = params
}
