package com.renrabex.letisanier;

/**
 * One row of the options list. section is the index of the header shown above the row, -1 for none.
 */
public class OptionCell {

	private final int section;
	private final int pictoId;
	private final String title;
	private final String subtitle;
	private final boolean clickable;

	public OptionCell(int section, int pictoId, String title, String subtitle, boolean clickable) {
		this.section = section;
		this.pictoId = pictoId;
		this.title = title;
		this.subtitle = subtitle;
		this.clickable = clickable;
	}

	public OptionCell(int pictoId, String title, String subtitle, boolean clickable) {
		this(-1, pictoId, title, subtitle, clickable);
	}

	public int getSection() {
		return section;
	}

	public int getPictoId() {
		return pictoId;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public boolean isClickable() {
		return clickable;
	}
}
