package screenerapi

import app.webdata.ScreenerCriteriaRequest
import selvetro.ScreenerFactors
import selvetro.ScreenerLocation
import selvetro.model.SavedScreenerDetailsResponse

/**
 * A saved screener saved again under its id: its name, selector, description, the sort direction
 * id it runs with, its filters and factors (its locations stay as they are).
 */
data class ScreenerUpdateRequest(
    val screenerId: String,
    val name: String,
    val selector: ScreenerCriteriaRequest,
    val description: String?,
    val directionId: String,
    val filters: List<SavedScreenerDetailsResponse.FilterEntry>,
    val factors: List<ScreenerFactors.FactorEntry>
)
