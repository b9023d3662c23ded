/*
 * Settings screen fragment that shows the current locale's name and flag image and lets the user
 * switch tick colors between a regular and an inverse scheme. When the view is created, it
 * registers a download listener with the IconLoader singleton, asks the locale source to load, and
 * wires up the two color-scheme rows; onDestroyView removes the listener again. Once locale data
 * has loaded, the label is set on the UI thread, cached flag entries are cleared and the flag is
 * reloaded; a finished logo download also reloads the flag. The scheme is read from and written to
 * PersistentSettings, and each change marks one row selected and the other dimmed.
 */
package atws.activity.config

import atws.app.R
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import atws.shared.activity.config.SettingScreen
import atws.shared.persistent.PersistentSettings
import atws.shared.persistent.TicksColorSchema
import configsource.ConfigSource
import images.IconLoader
import remotefileloader.BaseRemoteFileDownloader

/**
 * Localization settings screen with the ticks color scheme picker.
 */
class LocalizationSettingFragment : BaseSettingFragment() {
    /**
     * Any finished logo download reloads the flag, because both callback arguments are ignored, so
     * downloads for other images also trigger a reload.
     */
    private val downloadListener = BaseRemoteFileDownloader.LogoDownloadListener { _, _ ->
        loadFlagImage()
    }

    override fun getLayoutResource(): Int {
        return R.layout.localization_settings
    }

    override fun getSettingScreen(): SettingScreen {
        return SettingScreen.LOCALIZATION
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        m_logic.setupPreferences()
        m_logic.setupLocalePreferences()
        m_logic.setupColorSchemePreferences()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the addListener in onViewCreated. Without this, the IconLoader singleton
        // keeps a reference to this fragment after its view is gone.
        IconLoader.instance().removeListener(downloadListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is added only while a view exists, so loadFlagImage never runs on behalf of
        // this fragment after onDestroyView.
        IconLoader.instance().addListener(downloadListener)
        registerLocalizationCallback(view)
        initializeColorSchemePicker(view)
    }

    /**
     * The thread of the locale callback isn't fixed here, so the label update is posted through
     * runOnUiThread; when the fragment has no activity, the update is simply dropped.
     */
    private fun refreshLocalizationView(view: View) {
        val activity = activity
        activity?.runOnUiThread { applyLocalizationLabel(view, this) }
    }

    /**
     * Each early return covers a state with nothing to load: the view is gone, the image view is
     * missing, or there is no current locale. The image view's hashCode is passed as the request
     * key together with the cache file name, and the callback puts the bitmap into that same view.
     */
    private fun loadFlagImage() {
        val view = view ?: return
        val imageView = view.findViewById<ImageView>(R.id.localization_value_image) ?: return
        val locale = ConfigSource.localeSource.currentLocale() ?: return
        IconLoader.instance().load(
            IconLoader.cacheFileName(locale),
            imageView.hashCode()
        ) { bitmap -> setFlagBitmap(imageView, bitmap) }
    }

    private fun initializeColorSchemePicker(view: View) {
        val regularButton = view.findViewById<RadioButton>(R.id.colorSchemeRegularRadioButton)
        val regularFlag = view.findViewById<ImageView>(R.id.colorSchemeRegularImageView)
        val regularLayout = view.findViewById<ConstraintLayout>(R.id.colorSchemeRegularLayout)
        val inverseButton = view.findViewById<RadioButton>(R.id.colorSchemeInverseRadioButton)
        val inverseFlag = view.findViewById<ImageView>(R.id.colorSchemeInverseImageView)
        val inverseLayout = view.findViewById<ConstraintLayout>(R.id.colorSchemeInverseLayout)

        // Only REGULAR and INVERSE set a selection; any other stored value leaves both rows as the
        // layout defines them.
        val ticksColorSchema = PersistentSettings.instance.getTicksColorSchema()
        if (ticksColorSchema === TicksColorSchema.REGULAR) {
            setColorSchemeSelection(regularButton, regularFlag, regularLayout, inverseButton, inverseFlag, inverseLayout)
        } else if (ticksColorSchema === TicksColorSchema.INVERSE) {
            setColorSchemeSelection(inverseButton, inverseFlag, inverseLayout, regularButton, regularFlag, regularLayout)
        }

        // The whole row layout takes the click, not only the radio button, and the handler gets
        // all six views so it can flip both rows.
        regularLayout.setOnClickListener { applyRegularSchemeClick(this, regularButton, regularFlag, regularLayout, inverseButton, inverseFlag, inverseLayout, it) }
        inverseLayout.setOnClickListener { applyInverseSchemeClick(this, inverseButton, inverseFlag, inverseLayout, regularButton, regularFlag, regularLayout, it) }
    }

    /**
     * The first three views form the chosen row. An image alpha of 255 is fully opaque and 102 is
     * 102/255 = 40 percent, which dims the other row's image.
     */
    private fun setColorSchemeSelection(selectedButton: RadioButton, selectedFlag: ImageView, selectedLayout: ConstraintLayout, otherButton: RadioButton, otherFlag: ImageView, otherLayout: ConstraintLayout) {
        selectedButton.isChecked = true
        selectedFlag.imageAlpha = 255
        selectedLayout.isActivated = true
        otherButton.isChecked = false
        otherFlag.imageAlpha = 102
        otherLayout.isActivated = false
    }

    private fun registerLocalizationCallback(view: View) {
        ConfigSource.localeSource.load(object : ConfigSource.LoadCallback {
            override fun onStart(identifier: String?) {}

            override fun onSuccess(data: Any?) {
                // The loaded data is cast but its contents are never read; only the arrival of
                // data triggers the label refresh.
                onLoaded(data as List<*>?)
            }

            private fun onLoaded(settings: List<*>?) {
                refreshLocalizationStatic(this@LocalizationSettingFragment, view)
            }
        })
    }

    companion object {
        private fun refreshLocalizationStatic(fragment: LocalizationSettingFragment, view: View) {
            fragment.refreshLocalizationView(view)
        }

        /**
         * The flag cache is cleared under both the derived cache file name and the raw locale name
         * before reloading, so loadFlagImage does not pick up an image cached for an earlier
         * locale.
         */
        private fun applyLocalizationLabel(view: View, fragment: LocalizationSettingFragment) {
            val localeName = ConfigSource.localeSource.currentLocale()
            if (localeName != null) {
                val cacheName = IconLoader.cacheFileName(localeName)
                IconLoader.instance().clearCache(cacheName)
                view.findViewById<TextView>(R.id.localization_value_label).text = localeName
                IconLoader.instance().clearCache(localeName)
                fragment.loadFlagImage()
            }
        }

        private fun setFlagBitmap(flagView: ImageView, bitmap: Bitmap?) {
            flagView.setImageBitmap(bitmap)
        }

        private fun applyRegularSchemeClick(fragment: LocalizationSettingFragment,
                                          regularButton: RadioButton,
                                          regularFlag: ImageView,
                                          regularLayout: ConstraintLayout,
                                          inverseButton: RadioButton,
                                          inverseFlag: ImageView,
                                          inverseLayout: ConstraintLayout,
                                          view: View) {
            // The setting is written only when switching away from INVERSE; a click on the already
            // selected regular row changes nothing.
            if (PersistentSettings.instance.getTicksColorSchema() === TicksColorSchema.INVERSE) {
                PersistentSettings.instance.setTickColorsSchema(TicksColorSchema.REGULAR)
                fragment.setColorSchemeSelection(regularButton, regularFlag, regularLayout, inverseButton, inverseFlag, inverseLayout)
            }
        }

        private fun applyInverseSchemeClick(fragment: LocalizationSettingFragment,
                                           inverseButton: RadioButton,
                                           inverseFlag: ImageView,
                                           inverseLayout: ConstraintLayout,
                                           regularButton: RadioButton,
                                           regularFlag: ImageView,
                                           regularLayout: ConstraintLayout,
                                           view: View) {
            // Mirror of the regular handler: it acts only when the stored scheme is REGULAR, so
            // repeated clicks on the inverse row are no-ops.
            if (PersistentSettings.instance.getTicksColorSchema() === TicksColorSchema.REGULAR) {
                PersistentSettings.instance.setTickColorsSchema(TicksColorSchema.INVERSE)
                fragment.setColorSchemeSelection(inverseButton, inverseFlag, inverseLayout, regularButton, regularFlag, regularLayout)
            }
        }
    }
}
