/*
 * One picture's image, image_Loc and size strings, all empty by default.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class WaterfallPictEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String image="";
	public String image_Loc="";
	public String image_size_w="";
	public String image_size_h="";
}
