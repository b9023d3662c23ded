/*
 * Exposes one fixed int literal, themeId, for other code to read.
 */
package app.ids;

//Generated ids===================================================================================================
public abstract class ThemeIds
{
	public final static int themeId = 0x7f030001;
}
