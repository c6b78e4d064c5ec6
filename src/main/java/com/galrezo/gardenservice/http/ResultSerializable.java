/*
 * Contract for turning a server Result into a typed object.
 */
package com.galrezo.gardenservice.http;

import com.galrezo.gardenservice.result.Result;

public interface ResultSerializable {
	
    public Object getObject(Result result,Object object);

}
