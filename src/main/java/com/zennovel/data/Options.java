/*
 * Pairs an option's text with whether it is selected; both are fixed at construction.
 */
package com.zennovel.data;

/**
 * An entry of the OptionsAdapter list.
 */
public class Options {
	private String text;
	private boolean selected;

	public Options(String text, boolean selected) {
		this.text = text;
		this.selected = selected;
	}

	public String getText() {
		return text;
	}

	public boolean isSelected() {
		return selected;
	}
}
