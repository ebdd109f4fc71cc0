/*
 * Gson mapping of an extId string to a numeric id; a missing id reads as 0.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExternalId {

	@Expose
	@SerializedName("extId")
	public String extId;

	@Expose
	@SerializedName("id")
	public long id;
}
