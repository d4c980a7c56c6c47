/*
 * Base of the models, holding a child list made on first use and an ignore flag.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class MSAObj implements Serializable {

	private ArrayList<MSAObj> mChildren;
	
	private boolean mShouldIgnore;
	
	public MSAObj(){
		mShouldIgnore = false;
	}
	
	/**
	 * Makes the list on the first call even if the child is then dropped; null and non-MSAObj
	 * values are skipped without notice.
	 */
	public void AddChild(Object child){
		
		if (mChildren == null){
			mChildren = new ArrayList<MSAObj>();
		}
	
		try {
			if (child != null) { 
				if(child instanceof MSAObj){
					mChildren.add(MSAObj.class.cast(child));
				}
			}
		} catch (Exception ex) {
		}
	}
	
	public ArrayList<MSAObj> GetChildren(){
		return this.mChildren;
	}
	
	public void setIgnore(boolean shouldIgnore){
		mShouldIgnore = shouldIgnore;
	}

	public boolean shouldIgnore(){
		return mShouldIgnore;
	}
	
}
