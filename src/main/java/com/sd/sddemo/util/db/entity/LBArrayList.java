/*
 * List of name-value pairs that drops any pair whose value StringUtils.isEmpty reports as empty,
 * returning false instead of adding it.
 */
package com.sd.sddemo.util.db.entity;

import com.sd.sddemo.util.StringUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 改写add，value为空时不添加
 */
public class LBArrayList extends ArrayList<NameValuePair>{

	private static final long serialVersionUID = 1L;
	
	@Override
	public boolean add(NameValuePair object) {
		if (!StringUtils.isEmpty(object.getValue())) {
			return super.add(object);
		} else {
			return false;
		}
	}
	
	/**
	 * 添加键值
	 * @param key 键
	 * @param value 值
	 * @return
	 */
	public boolean add(String key,String value) {
		// Goes through the overridden add, so pairs built from key and value are filtered the same
		// way.
		return add(new BasicNameValuePair(key, value));
	}


}
