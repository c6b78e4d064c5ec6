/*
 * Empty serializable base class, so every subclass inherits Serializable.
 */
package com.sd.sddemo.util.db.entity;

import java.io.Serializable;

/**
 * 
 * @ClassName: BaseEntity 
 * @Description: 所有JavaBean的子类
 *
 */
public class BaseEntity implements Serializable{
	private static final long serialVersionUID = -7995717179024306707L;

}
