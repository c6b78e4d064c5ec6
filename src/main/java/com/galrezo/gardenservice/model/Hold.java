package com.galrezo.gardenservice.model;

import com.galrezo.gardenservice.result.Result;

import java.util.List;

/**
 * 结果集: the results of several requests made by one task, in the order the task added them; its
 * onPostExecute reads them back by index.
 */
public class Hold {
	private List<Result> allResults;

	public Hold(List<Result> allResults) {
		this.allResults = allResults;
	}

	public List<Result> getAllResults() {
		return allResults;
	}
}
