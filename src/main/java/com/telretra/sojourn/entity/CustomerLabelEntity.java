/*
 * Serializable tag description with paired String and list forms for options, selections and
 * default selections. This class does nothing to keep each String in step with its list.
 */
package com.telretra.sojourn.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerLabelEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	public String tagName = "";
	public String tagOption = "";
	public List<String> tagOptionList = new ArrayList<String>();
	/**
	 * These int fields default to 0 when the object is built without setting them.
	 */
	public int tagChoicType;
	public String selectedTagOption = "";
	public List<String> selectedTags = new ArrayList<String>();
	public int cascadeNum;
	public int isOpenAllShow;
	public int isProjectCommissionerTag;
	public String defaultSelectedTagOption = "";
	public List<String> defaultSelectTags = new ArrayList<String>();
	
}
