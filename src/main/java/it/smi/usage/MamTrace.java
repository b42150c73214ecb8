/*
 * Immutable trace entry built through its nested Builder, which takes the message and allocated
 * license number up front and optional insert and update times afterwards. Jackson writes the
 * private fields directly through their @JsonProperty annotations, in the declared order. There
 * are no getters, and times left unset are written as null.
 */
package it.smi.usage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Date;

@JsonPropertyOrder(
	{
		"insertTime",
		"updateTime",
		"allocLicenseNum",
		"message"
	})
public class MamTrace {
	
	@JsonProperty("insertTime")
	private final Date insertTime;
	
	@JsonProperty("updateTime")
	private final Date updateTime;
	
	@JsonProperty("allocLicenseNum")
	private final Integer allocLicenseNum;
	
	@JsonProperty("message")
	private final String message;
	
	public static Builder builder(String message, Integer allocLicenseNum) {
		return new Builder(message, allocLicenseNum);
	}
	
	public static class Builder {
		private Date insertTime;
		private Date updateTime;
		private Integer allocLicenseNum;
		private String message;
		
		public Builder(String message, Integer allocLicenseNum) {
			this.message = message;
			this.allocLicenseNum = allocLicenseNum;
		}
		
		/**
		 * Each call creates a new MamTrace from the builder's current values, so one builder can
		 * produce several equal traces.
		 */
		public MamTrace build() {
			return new MamTrace(this);
		}
		
		public Builder withInsertTime(Date insertTime) {
			this.insertTime = insertTime;
			return this;
		}
		
		public Builder withUpdateTime(Date updateTime) {
			this.updateTime = updateTime;
			return this;
		}
	}
	
	private MamTrace(Builder builder) {
		this.insertTime = builder.insertTime;
		this.updateTime = builder.updateTime;
		this.allocLicenseNum = builder.allocLicenseNum;
		this.message = builder.message;
	}
}
