package com.galrezo.gardenservice.util;

import java.util.ArrayList;

public class TabStack {

	private ArrayList<String> stack = new ArrayList<String>();

	/**
	 * 判断栈是否为空
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return (stack == null || stack.size() == 0);
	}

	/**
	 * 入栈
	 * 
	 * @param object
	 *            当前页面标志
	 */
	public void push(String object) {
		stack.add(object);
	}

	/**
	 * 出栈
	 * 
	 */
	public void pop() {
		// On an empty stack the index is -1 and remove throws IndexOutOfBoundsException.
		int lastIndex = stack.size() - 1;
		stack.remove(lastIndex);
	}

	/**
	 * 栈顶元素，空栈为 null
	 */
	public String peek() {
		return isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/**
	 * 获取栈的大小
	 * 
	 * @return int 栈内存对象的数量
	 */
	public int size() {
		return stack.size();
	}

	/**
	 * 获取某个元素在栈中的位置
	 * 
	 * @param tag
	 * @return int 自栈底起的位置，不在栈中为 -1
	 */
	public int indexOf(String tag) {
		// Returns the position of the first match counted from the bottom of the stack, or -1 if
		// the tag is absent.
		return stack.indexOf(tag);
	}

	/**
	 * 要出栈
	 * 
	 * @param object
	 */
	public void popSome(String object) {
		int index = stack.indexOf(object);
		int i = stack.size() - 1;
		if (index != -1) {
			for(;i>=index;i--){
				stack.remove(i);
			}
		}
	}

}
