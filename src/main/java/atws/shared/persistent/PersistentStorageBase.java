/*
 * Empty abstract base type that SharedPersistentStorage extends; declares no members.
 */
package atws.shared.persistent;

public abstract class PersistentStorageBase {
}
