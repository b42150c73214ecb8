/*
 * Immutable usage report for JSON serialization, assembled through a fluent Builder seeded with
 * the software name and version. Each with... method sets one group of fields and returns the
 * builder, so calls chain in any order. Repeating a call overwrites its scalars, while
 * customizations and traces accumulate. build() copies the builder into final fields, turns the
 * customization sets into sorted lists and puts empty lists in place of collections never set.
 * Under NON_NULL, unset scalar fields are left out of the JSON, whereas the three lists always
 * appear, possibly as [].
 */
package it.smi.usage;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@JsonPropertyOrder(
	{
		"serial",
		"dataLibrary",
		"vatCode",
		"software",
		"softwareVersion",
		"galileoVersion",
		"galileoPatch",
		"jPatch",
		"galileoNsr",
		"user",
		"hostName",
		"architecture",
		"osName",
		"osVersion",
		"customizations",
		"exitPointCustomizations",
		"userNum",
		"mamTraces"
	})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UsageInfo {
	
	@JsonProperty("serial")
	private final String serial;
	
	@JsonProperty("dataLibrary")
	private final String dataLibrary;
	
	@JsonProperty("vatCode")
	private final String vatCode;
	
	// Boxed, so it stays null, and is left out of the JSON, unless withUserNumber was called.
	@JsonProperty("userNum")
	private final Integer userNum;
	
	@JsonProperty("software")
	private final String software;
	
	@JsonProperty("softwareVersion")
	private final String softwareVersion;
	
	@JsonProperty("galileoVersion")
	private final Integer galileoVersion;
	
	@JsonProperty("galileoPatch")
	private final Integer galileoPatch;
	
	@JsonProperty("jPatch")
	private final Integer jPatch;
	
	@JsonProperty("galileoNsr")
	private final Integer galileoNsr;
	
	@JsonProperty("user")
	private final String user;
	
	@JsonProperty("hostName")
	private final String hostName;
	
	@JsonProperty("architecture")
	private final String architecture;
	
	@JsonProperty("osName")
	private final String osName;
	
	@JsonProperty("osVersion")
	private final String osVersion;
	
	@JsonProperty("customizations")
	private final List<String> customizations;
	
	@JsonProperty("exitPointCustomizations")
	private final List<String> exitPointCustomizations;
	
	@JsonProperty("mamTraces")
	private final List<MamTrace> mamTraces;

	public static Builder builder(String software, String softwareVersion) {
		return new Builder(software, softwareVersion);
	}
	
	public static class Builder {
		private String serial;
		private String dataLibrary;
		private String vatCode;
		private Integer userNum;
		private String software;
		private String softwareVersion;
		private Integer galileoVersion;
		private Integer galileoPatch;
		private Integer jPatch;
		private Integer galileoNsr;
		private String user;
		private String hostName;
		private String architecture;
		/**
		 * Held under these names in the builder but copied into osName and osVersion by the
		 * constructor.
		 */
		private String soName;
		private String soVersion;
		/**
		 * Sets, so a value passed in several calls ends up as a single entry before build sorts
		 * it.
		 */
		private Set<String> customizations;
		private Set<String> exitPointCustomizations;
		private List<MamTrace> traces;
		
		public Builder(String software, String softwareVersion) {
			this.software = software;
			this.softwareVersion = softwareVersion;
		}
		
		/**
		 * Sets all three connection values at once; any passed as null is left out of the JSON.
		 */
		public Builder withConnectionInfos(String serial, String dataLibrary, String vatCode) {
			this.serial = serial;
			this.dataLibrary = dataLibrary;
			this.vatCode = vatCode;
			return this;
		}
		
		/**
		 * The int is boxed on assignment, so once this is called the value can't be null.
		 */
		public Builder withUserNumber(int userNum) {
			this.userNum = userNum;
			return this;
		}
		
		public Builder withGalileoInfos(Integer version, Integer patch, Integer jPatch, Integer nsr) {
			this.galileoVersion = version;
			this.galileoPatch = patch;
			this.jPatch = jPatch;
			this.galileoNsr = nsr;
			return this;
		}
		
		public Builder withConnectedUser(String user) {
			this.user = user;
			return this;
		}
		
		public Builder withPcInfos(String hostName, String architecture) {
			this.hostName = hostName;
			this.architecture = architecture;
			return this;
		}
		
		public Builder withSoInfos(String name, String version) {
			this.soName = name;
			this.soVersion = version;
			return this;
		}
		
		/**
		 * Creates the set on first use and adds to it on later calls instead of replacing it; for
		 * example, withCustomizations("b", "a") then withCustomizations("a") leaves {a, b}.
		 */
		public Builder withCustomizations(String... customizations) {
			if (this.customizations == null) {
				this.customizations = new HashSet<>();
			}
			this.customizations.addAll(Arrays.asList(customizations));
			return this;
		}
		
		public Builder withExitPointCustomizations(String... exitPointCustomizations) {
			if (this.exitPointCustomizations == null) {
				this.exitPointCustomizations = new HashSet<>();
			}
			this.exitPointCustomizations.addAll(Arrays.asList(exitPointCustomizations));
			return this;
		}
		
		/**
		 * Appends in iteration order and keeps duplicates, unlike the customization sets; a null
		 * collection makes addAll throw.
		 */
		public Builder withMamTraces(Collection<MamTrace> traces) {
			if (this.traces == null) {
				this.traces = new ArrayList<>();
			}
			this.traces.addAll(traces);
			return this;
		}
		
		/**
		 * Can be called more than once; each result holds its own list copies, so later builder
		 * calls do not change earlier results.
		 */
		public UsageInfo build() {
			return new UsageInfo(this);
		}
	}
	
	private UsageInfo(Builder builder) {
		this.serial = builder.serial;
		this.dataLibrary = builder.dataLibrary;
		this.userNum = builder.userNum;
		this.vatCode = builder.vatCode;
		this.software = builder.software;
		this.softwareVersion = builder.softwareVersion;
		this.galileoVersion = builder.galileoVersion;
		this.galileoPatch = builder.galileoPatch;
		this.jPatch = builder.jPatch;
		this.galileoNsr = builder.galileoNsr;
		this.user = builder.user;
		this.hostName = builder.hostName;
		this.architecture = builder.architecture;
		this.osName = builder.soName;
		this.osVersion = builder.soVersion;
		// Copies the set into a list and sorts it by natural String order, because HashSet order
		// is arbitrary; {"b", "a"} becomes ["a", "b"] in the JSON.
		if (builder.customizations != null) {
			this.customizations = new ArrayList<>(builder.customizations);
			this.customizations.sort(null);
		} else {
			// An empty list instead of null, so the field is still written as [] under NON_NULL.
			this.customizations = Collections.emptyList();
		}
		if (builder.exitPointCustomizations != null) {
			this.exitPointCustomizations = new ArrayList<>(builder.exitPointCustomizations);
			this.exitPointCustomizations.sort(null);
		} else {
			this.exitPointCustomizations = Collections.emptyList();
		}
		if (builder.traces != null) {
			// Traces keep the order in which they were added and are not sorted.
			this.mamTraces = new ArrayList<>(builder.traces);
		} else {
			this.mamTraces = Collections.emptyList();
		}
	}

	public String getSerial() {
		return serial;
	}

	public String getDataLibrary() {
		return dataLibrary;
	}

	public String getVatCode() {
		return vatCode;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public Integer getGalileoVersion() {
		return galileoVersion;
	}

	public Integer getGalileoPatch() {
		return galileoPatch;
	}

	public Integer getjPatch() {
		return jPatch;
	}

	public Integer getGalileoNsr() {
		return galileoNsr;
	}

	public String getUser() {
		return user;
	}

	public String getHostName() {
		return hostName;
	}

	public String getArchitecture() {
		return architecture;
	}

	public String getOsName() {
		return osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	// Read-only views over the stored lists, so callers cannot change the report through them.
	public List<String> getCustomizations() {
		return Collections.unmodifiableList(customizations);
	}

	public List<String> getExitPointCustomizations() {
		return Collections.unmodifiableList(exitPointCustomizations);
	}

	public List<MamTrace> getMamTraces() {
		return Collections.unmodifiableList(mamTraces);
	}
}
