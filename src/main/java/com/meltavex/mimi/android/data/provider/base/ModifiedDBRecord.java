/*
 * Pairs a schema version with the models whose tables changed at that version. addModel returns
 * this so a record can be built in one chained expression; a model added twice is kept once.
 */
package com.meltavex.mimi.android.data.provider.base;

import com.meltavex.mimi.android.data.model.BaseModel;

import java.util.HashSet;

public class ModifiedDBRecord {
	public int version;
	
	public HashSet models = new HashSet();
	
	public ModifiedDBRecord(int newDBVersion) {
		this.version = newDBVersion;
	}
	
	public final ModifiedDBRecord addModel(BaseModel model) {
		models.add(model);
		return this;
	}
}
