/*
 * Holds the colours and typefaces for chart text, with two shared instances built when the class
 * loads. The static block fills primaryStyle and secondaryStyle from colour resources. They differ
 * only in the text colour resource used for price, body and title; border and accent both use the
 * chart border colour. Every font is the platform default typeface except boldFont, which is the
 * default bold. Calling a create method again assigns a new object to the static field instead of
 * changing the old one, so code that kept the previous instance keeps its old colours.
 */
package atws.shared.chart;

import app.ids.ColorIds;

import android.graphics.Typeface;

import resources.ResourceStrings;

public class ChartStyle {

	/**
	 * Assigned by createPrimaryStyle; the field is public and not final, so any caller may replace
	 * it.
	 */
	public static ChartStyle primaryStyle;
    public static ChartStyle secondaryStyle;
    
    static {
    	// Colour resources are read at class load, so the first use of ChartStyle triggers these
    	// ResourceStrings lookups.
    	createPrimaryStyle();
    	createSecondaryStyle();
    }

    public static void createSecondaryStyle() {
    	secondaryStyle = new ChartStyle();
    	secondaryStyle.setPriceColor(ResourceStrings.getColor(ColorIds.chartSecondaryText));
    	secondaryStyle.setBodyColor(ResourceStrings.getColor(ColorIds.chartSecondaryText));
    	secondaryStyle.setBorderColor(ResourceStrings.getColor(ColorIds.chartBorder));
    	secondaryStyle.setTitleColor(ResourceStrings.getColor(ColorIds.chartSecondaryText));
    	secondaryStyle.setAccentColor(ResourceStrings.getColor(ColorIds.chartBorder));
    	secondaryStyle.setDefaultFont(Typeface.DEFAULT);
    	secondaryStyle.setLabelFont(Typeface.DEFAULT);
    	secondaryStyle.setValueFont(Typeface.DEFAULT);
    	secondaryStyle.setBoldFont(Typeface.DEFAULT_BOLD);
    	secondaryStyle.setCaptionFont(Typeface.DEFAULT);
	}

	public static void createPrimaryStyle() {
    	primaryStyle = new ChartStyle();
    	primaryStyle.setPriceColor(ResourceStrings.getColor(ColorIds.chartPrimaryText));
    	primaryStyle.setBodyColor(ResourceStrings.getColor(ColorIds.chartPrimaryText));
    	primaryStyle.setBorderColor(ResourceStrings.getColor(ColorIds.chartBorder));
    	primaryStyle.setTitleColor(ResourceStrings.getColor(ColorIds.chartPrimaryText));
    	primaryStyle.setAccentColor(ResourceStrings.getColor(ColorIds.chartBorder));
    	primaryStyle.setDefaultFont(Typeface.DEFAULT);
    	primaryStyle.setLabelFont(Typeface.DEFAULT);
    	primaryStyle.setValueFont(Typeface.DEFAULT);
    	primaryStyle.setBoldFont(Typeface.DEFAULT_BOLD);
    	primaryStyle.setCaptionFont(Typeface.DEFAULT);
    }

	/**
	 * The fields are public and are also reachable through accessors; defaultFont, labelFont,
	 * valueFont and captionFont have setters only.
	 */
	public int priceColor;
	public int bodyColor;
    public int borderColor;
    public int accentColor;
    public int titleColor;    
    public Typeface defaultFont;
    public Typeface labelFont;
    public Typeface valueFont;
    public Typeface boldFont;
    public Typeface captionFont;

	public int getAccentColor() {
		return accentColor;
	}

	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}

	public void setCaptionFont(Typeface captionFont) {
		this.captionFont = captionFont;
	}

	public int getPriceColor() {
		return priceColor;
	}

	public void setPriceColor(int priceColor) {
		this.priceColor = priceColor;
	}

	public void setDefaultFont(Typeface defaultFont) {
		this.defaultFont = defaultFont;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	public Typeface getBoldFont() {
		return boldFont;
	}

	public void setBoldFont(Typeface boldFont) {
		this.boldFont = boldFont;
	}

	public int getBodyColor() {
		return bodyColor;
	}

	public void setBodyColor(int bodyColor) {
		this.bodyColor = bodyColor;
	}

	public void setLabelFont(Typeface labelFont) {
		this.labelFont = labelFont;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setValueFont(Typeface valueFont) {
		this.valueFont = valueFont;
	}
	
	
}
