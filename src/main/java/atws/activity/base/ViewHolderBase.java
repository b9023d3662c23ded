package atws.activity.base;

/**
 * Empty base type; it declares no members.
 */
public abstract class ViewHolderBase {
}
