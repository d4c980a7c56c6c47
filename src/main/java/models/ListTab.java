package models;

import java.io.Serializable;

public class ListTab implements Serializable {
	private String mTabText = null;
	
	// Holds id of shape drawable resource
	private int shapeResourceId =  -1;
	
	/**
	 * Starts at zero unless a constructor or setter gives another value.
	 */
	private int mTabCounter = 0;
	
	/**
	 * Constructor
	 */
	public ListTab() {}
	
	/**
	 * Constructor
	 * @param shapeId Resource Id of shape to be used for background of tab.
	 */
	public ListTab(int shapeId) {
		this.shapeResourceId = shapeId;
	}
	
	/**
	 * Constructor
	 * @param shapeId Resource id of a shape to be used for background of tab
	 * @param text Text which will appear on the tab
	 */
	public ListTab(int shapeId, String text) {
		this.shapeResourceId = shapeId;
		this.mTabText = text;
	}
	
	/**
	 * Sets shape, text and starting count in one call.
	 */
	public ListTab(int shapeId, String text, int counter) {
		this.shapeResourceId = shapeId;
		this.mTabText = text;
		this.mTabCounter = counter;
	}	
	
	/**
	 * Constructor
	 * @param text Text which will appear on the tab
	 */
	public ListTab(String text) {
		this.mTabText = text;
	}
	

	public ListTab(String text, int counter) {
		this.mTabText = text;
		this.mTabCounter = counter;
	}
	
	public void setTabText(String text) {
		this.mTabText = text;
	}
	
	public String getTabText() {
		return this.mTabText;
	}
	
	public int getShapeResourceId() {
		return this.shapeResourceId ;
	}
	
	public void setShapeResourceId(int shapeResourceId){
		this.shapeResourceId = shapeResourceId;
	}
	
	public void setTabCounter(int counter){
		this.mTabCounter = counter;
	}

	public int getTabCounter(){
		return this.mTabCounter;
	}
	
	/**
	 * Adds one with no upper bound; past Integer.MAX_VALUE the count wraps to a negative number.
	 */
	public void IncreaseTabCounter(){
		this.mTabCounter += 1;
	}
	
}
