/*
 * Declares an empty abstract type with no fields or methods.
 */
package atws.activity.contractdetails4.config;

public abstract class ConfigSectionBase {
}
