/*
 * Contract for turning a JSONObject into an entity of type T, with a tag for basic, object or list
 * data.
 */
package com.sd.sddemo.util.json;

import org.json.JSONObject;

/**
 *         json数据转换成对象的基类,解析JSON必须继承该类
 */
public interface JSONEntityBase<T> {
    /**
     * 数据的类型:基本的,对象的,列表的
     */
    enum EntityType {
        TYPE_BASIC, TYPE_OBJECT, TYPE_LIST
    }

    T getEntity(JSONObject j);
}
