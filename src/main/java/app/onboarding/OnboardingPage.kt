package app.onboarding

import atws.app.R

/** A page of the partner login's onboarding pager: its picture, title and description. */
class OnboardingPage(val iconRes: Int, val titleRes: Int, val descriptionRes: Int) {

    companion object {
        @JvmStatic
        fun getPages(): List<OnboardingPage> = listOf(
            OnboardingPage(R.drawable.onboarding_page, R.string.ONBOARDING_TITLE_1, R.string.ONBOARDING_DESCRIPTION_1),
            OnboardingPage(R.drawable.onboarding_page, R.string.ONBOARDING_TITLE_2, R.string.ONBOARDING_DESCRIPTION_2),
            OnboardingPage(R.drawable.onboarding_page, R.string.ONBOARDING_TITLE_3, R.string.ONBOARDING_DESCRIPTION_3)
        )
    }
}
