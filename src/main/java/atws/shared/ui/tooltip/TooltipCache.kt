/*
 * Tracks shown tooltips by TooltipType but stores only types that hide on configuration change, so
 * canShow refuses a type already cached. A null type is always allowed.
 */
package atws.shared.ui.tooltip

class TooltipCache {
    private val tooltips = mutableMapOf<TooltipType, Tooltip>()

    fun dismissAll(){
        tooltips.values.forEach{it.dismiss()}
        tooltips.clear()
    }

    fun clear(){
        tooltips.clear()
    }

    fun cache(type: TooltipType?, tooltip: Tooltip){
        if(type?.hideOnConfigurationChange() == true){
            tooltips[type] = tooltip
        }
    }

    fun canShow(type: TooltipType?): Boolean{
        if (type == null){
            return true
        }

        val cached = tooltips[type]
        return cached == null && type.shouldBeShown()
    }

}
