package app.fyi

/**
 * What the devices screen shows: the devices, those marked for removal while editing, and the list
 * and toolbar updates that the screen has still to apply (each applied once).
 */
data class ManageDevicesState(
    private val deviceList: List<String> = emptyList(),
    private val marked: Set<String> = emptySet(),
    private val editMode: Boolean = false,
    private val listPending: Boolean = true,
    private val toolbarPending: Boolean = true
) {
    fun devices(): List<String> = deviceList

    fun markedDevices(): Set<String> = marked

    fun isEditMode(): Boolean = editMode

    fun listItems(): List<DeviceListAdapter.Item> = deviceList.map { DeviceListAdapter.Item(it, it in marked) }

    fun listUpdate(): Unit? = if (listPending) Unit else null

    fun toolbarUpdate(): Unit? = if (toolbarPending) Unit else null
}
