/*
 * Empty common superclass for the model classes, with only a no-argument constructor.
 */
package com.velrenix.android.txtm8.model;

public class BaseModel {

	public BaseModel(){
		
	}
}
