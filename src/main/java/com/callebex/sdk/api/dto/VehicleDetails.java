/*
 * Read-only Gson mapping of a vehicle record: identifiers, descriptive fields, an enabled flag and
 * a nested VehicleStatus synthesis. Fields are private, with final getters and no setters, so
 * their values come only from deserialization.
 */
package com.callebex.sdk.api.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VehicleDetails {

	@Expose
	@SerializedName("vin")
	private String vin;

	/**
	 * Boxed, so a response without id leaves null rather than 0.
	 */
	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("extId")
	private String extId;

	@Expose
	@SerializedName("brand")
	private String brand;

	@Expose
	@SerializedName("model")
	private String model;

	@Expose
	@SerializedName("plate")
	private String plate;

	/**
	 * Read from JSON key enabled; primitive, so an absent key reads as false.
	 */
	@Expose
	@SerializedName("enabled")
	private boolean isEnabled;

	@Expose
	@SerializedName("vehicleSynthesis")
	private VehicleStatus vehicleSynthesis;

	public final String getVin() {
		return vin;
	}

	public final Long getId() {
		return id;
	}

	public final String getExtId() {
		return extId;
	}

	public final String getBrand() {
		return brand;
	}

	public final String getModel() {
		return model;
	}

	public final String getPlate() {
		return plate;
	}

	public final VehicleStatus getVehicleSynthesis() {
		return vehicleSynthesis;
	}

    public final boolean isEnabled() {
        return isEnabled;
    }
	
}
