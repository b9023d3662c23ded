/*
 * Abstract class with no members, holding no state or behaviour.
 */
package atws.activity.melneno;

public abstract class WebDrivenBase {

}
