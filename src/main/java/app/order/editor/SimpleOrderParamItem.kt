/*
 * Adds no behaviour of its own; the editor type, holder and view builder are passed straight to
 * KeyDismissEditor.
 */
package app.order.editor

import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.activity.orders.oe2.Oe2EditorType
import orderbase.OrderDataHolder

class SimpleOrderParamItem(editorType: Oe2EditorType, orderParamItem: OrderDataHolder, params: OrderEntryViewBuilder?) :
    KeyDismissEditor(editorType, orderParamItem, params)
