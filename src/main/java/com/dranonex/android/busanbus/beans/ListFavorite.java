/*
 * A mutable holder for one favorite. Setters store values unchanged and nothing is checked.
 */
package com.dranonex.android.busanbus.beans;

/**
 * Plain value holder for one FAVORITE row; rowid identifies it for rename, delete and order.
 */
public class ListFavorite {
	private int rowid;
	/**
	 * type is an int kept as given; no set of allowed values is enforced here.
	 */
	private int type;
	private String title;
	private String subtitle;
	/**
	 * id is a String separate from the int rowid, and this class never links the two.
	 */
	private String id;
	private int seq;
	
	public int getRowid() {
		return rowid;
	}
	public void setRowid(int rowid) {
		this.rowid = rowid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
}
