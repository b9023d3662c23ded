package utils

/**
 * A node of a tree of choices (the screener's locations): what it stands for (ref), whether it is
 * chosen, and its depth (indentAmount, 0 for a root). Choosing a node chooses all inside it;
 * un-choosing one un-chooses it, all inside it and the nodes that hold it.
 */
open class TreeNode<T>(val ref: T, isSelected: Boolean) {
    var isSelected: Boolean = isSelected
        private set

    var parent: TreeNode<T>? = null
        private set

    private val children = mutableListOf<TreeNode<T>>()

    val indentAmount: Int
        get() = parent?.let { it.indentAmount + 1 } ?: 0

    fun addChild(child: TreeNode<T>) {
        child.parent = this
        children.add(child)
    }

    fun children(): List<TreeNode<T>> = children

    fun toggle() {
        val selected = !isSelected
        select(selected)
        if (!selected) {
            var p = parent
            while (p != null) {
                p.isSelected = false
                p = p.parent
            }
        }
    }

    private fun select(selected: Boolean) {
        isSelected = selected
        children.forEach { it.select(selected) }
    }

    /** Visits this node, then, unless skip holds for it, the nodes inside it in the same way. */
    fun traverse(skip: (TreeNode<T>) -> Boolean, visit: (TreeNode<T>) -> Unit) {
        visit(this)
        if (!skip(this)) {
            children.forEach { it.traverse(skip, visit) }
        }
    }

    /** This node and all inside it, parents before their children, each mapped by transform. */
    fun <R> flatMapItems(transform: (TreeNode<T>) -> R): List<R> =
        listOf(transform(this)) + children.flatMap { it.flatMapItems(transform) }
}
