package atws.activity.navmenu

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import atws.activity.base.BaseActivity
import atws.app.R
import atws.shared.persistent.UserPersistentStorage

/**
 * The editor of the bottom navigation bar: the screens the bar may hold, those in it checked (at
 * most MAX_ITEMS). Save keeps the checked ones, in the bar's order and new ones after them, where
 * the bar reads its items (the user's storage); the bar rebuilds itself when the editor closes.
 */
class BottomNavigationEditorActivity : BaseActivity() {

    private val boxes = LinkedHashMap<String, CheckBox>()

    override fun onCreateContent(savedInstanceState: Bundle?) {
        val saved = BottomNavMenu.parseMenuItems(UserPersistentStorage.getStorageApi()?.getBottomMenuItems())
        val items = DefaultNavMenuProvider.instance.getMenuItems(this)
        val rows = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // SEARCH is the Trade slot's name while the launchpad shows, not an item of its own
        for (key in BottomNavMenu.getAllowedMenuItems(this) - "SEARCH") {
            val box = CheckBox(this).apply {
                text = items[key]?.getDisplayTitle() ?: key
                isChecked = saved.contains(key)
            }
            boxes[key] = box
            rows.addView(box)
        }
        rows.addView(Button(this).apply {
            setText(R.string.SAVE)
            setOnClickListener { save(saved) }
        })
        setContentView(ScrollView(this).apply { addView(rows) })
    }

    private fun save(saved: List<String>) {
        val checked = boxes.filterValues { it.isChecked }.keys
        if (checked.size > MAX_ITEMS) {
            Toast.makeText(this, getString(R.string.MANAGE_ITEMS_LIMIT, MAX_ITEMS), Toast.LENGTH_SHORT).show()
            return
        }
        val ordered = saved.filter { checked.contains(it) } + checked.filterNot { saved.contains(it) }
        UserPersistentStorage.getStorageApi()?.setBottomMenuItems(BottomNavMenu.joinMenuItems(ordered))
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /** The bar holds at most five screens. */
        const val MAX_ITEMS = 5
    }
}
