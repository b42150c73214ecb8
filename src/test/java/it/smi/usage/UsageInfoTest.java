/*
 * Checks the JSON that Jackson writes for a UsageInfo: the fixed order of its properties, how
 * repeated builder calls combine, and which unset values are left out or written as null.
 */
package it.smi.usage;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class UsageInfoTest {
	
	@Test
	public void serializesAUsageAsUsageLogSenderDoes() throws Exception {
		MamTrace first = MamTrace.builder("first", 2).withInsertTime(new Date(1000L)).build();
		MamTrace second = MamTrace.builder("second", 1).withUpdateTime(new Date(2000L)).build();
		// The builder calls come in an order unlike the output's, so the property order shown
		// below comes from UsageInfo itself and not from the order of the calls.
		UsageInfo usageInfo = UsageInfo.builder("soft", "1.2")
			.withMamTraces(Arrays.asList(second, first))
			.withSoInfos("Linux", "6.1")
			.withCustomizations("b", "a")
			.withCustomizations("a", "c")
			.withMamTraces(Collections.singletonList(second))
			.withUserNumber(3)
			.withPcInfos("host", "amd64")
			.withConnectedUser("Alice")
			.withGalileoInfos(5, 6, 7, 8)
			.withConnectionInfos("S1", "LIB", "VAT")
			.build();
		// Customizations come out sorted, with the repeated "a" written once, while MAM traces
		// keep the order of both calls, repeats included: second, first, second. Dates are epoch
		// milliseconds, and a trace's unset time is written as null.
		assertEquals(
			"{\"serial\":\"S1\",\"dataLibrary\":\"LIB\",\"vatCode\":\"VAT\",\"software\":\"soft\",\"softwareVersion\":\"1.2\","
				+ "\"galileoVersion\":5,\"galileoPatch\":6,\"jPatch\":7,\"galileoNsr\":8,\"user\":\"Alice\",\"hostName\":\"host\","
				+ "\"architecture\":\"amd64\",\"osName\":\"Linux\",\"osVersion\":\"6.1\",\"customizations\":[\"a\",\"b\",\"c\"],"
				+ "\"exitPointCustomizations\":[],\"userNum\":3,\"mamTraces\":["
				+ "{\"insertTime\":null,\"updateTime\":2000,\"allocLicenseNum\":1,\"message\":\"second\"},"
				+ "{\"insertTime\":1000,\"updateTime\":null,\"allocLicenseNum\":2,\"message\":\"first\"},"
				+ "{\"insertTime\":null,\"updateTime\":2000,\"allocLicenseNum\":1,\"message\":\"second\"}]}",
			new ObjectMapper().writeValueAsString(usageInfo));
		// A bare builder leaves out the usage's own unset fields, unlike a trace's, but still
		// writes the three lists as empty arrays.
		assertEquals(
			"{\"software\":\"soft\",\"softwareVersion\":\"1.2\",\"customizations\":[],\"exitPointCustomizations\":[],\"mamTraces\":[]}",
			new ObjectMapper().writeValueAsString(UsageInfo.builder("soft", "1.2").build()));
	}
}
