/*
 * Runs the custoResources endpoint of SpecializationServicesModeler inside an in-process Grizzly
 * servlet container and checks its download behaviour over real HTTP. Before each test,
 * java.io.tmpdir is pointed at a fresh JUnit directory. Requests go through get. fileName asserts
 * a 200 status and an attachment Content-Disposition, then pulls out the file name so a later
 * request can send it back as currentCusto.
 */
package com.lanvebex.specialization_ws;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.glassfish.jersey.test.DeploymentContext;
import org.glassfish.jersey.test.JerseyTest;
import org.glassfish.jersey.test.ServletDeploymentContext;
import org.glassfish.jersey.test.grizzly.GrizzlyWebTestContainerFactory;
import org.glassfish.jersey.test.spi.TestContainerFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpecializationServicesTest extends JerseyTest {

	@TempDir
	Path tmpDir;

	@Override
	protected TestContainerFactory getTestContainerFactory() {
		return new GrizzlyWebTestContainerFactory();
	}

	@Override
	protected DeploymentContext configureDeployment() {
		// A servlet deployment is needed because the Grizzly web container factory only runs
		// applications wrapped in a ServletContainer.
		return ServletDeploymentContext.forServlet(new ServletContainer(ResourceConfig.forApplication(new SpecializationServicesModeler()))).build();
	}

	// JerseyTest starts and stops the server around each test itself.
	@BeforeEach
	void pointTmpDir() {
		// Files the service writes under java.io.tmpdir then land in the per-test directory, and
		// the copy-failure test relies on this to plant its blocking file.
		System.setProperty("java.io.tmpdir", tmpDir.toString());
	}

	private Response get(String vParam, String vValue) {
		return target("custoResources").queryParam(vParam, vValue).request().get();
	}

	private static String fileName(Response vResponse) {
		assertEquals(200, vResponse.getStatus());
		String lDisposition = vResponse.getHeaderString("Content-Disposition");
		assertTrue(lDisposition.matches("attachment; filename=\"[^\"]+\""), lDisposition);
		// The regex above guarantees exactly two quotes, so this keeps the text between them; for
		// example attachment; filename="a.zip" gives a.zip.
		return lDisposition.substring(lDisposition.indexOf('"') + 1, lDisposition.length() - 1);
	}

	@Test
	void custoResourcesSendsTheZipThenNoContent() throws Exception {
		Response lResponse = target("custoResources").request().get();
		String lName = fileName(lResponse);
		// Without a currentCusto, the name is expected to be onPremise_, 32 lowercase hex digits,
		// an underscore, a number and .zip.
		assertTrue(lName.matches("onPremise_[0-9a-f]{32}_\\d+\\.zip"), lName);
		try (InputStream lZip = getClass().getResourceAsStream("/CustoResources/onPremise_3ae7df40-338c-4f6f-b246-c7ae1cba5e2c_0.zip")) {
			assertArrayEquals(lZip.readAllBytes(), lResponse.readEntity(byte[].class));
		}
		// Sending back the name just received must yield 204 with no body.
		assertEquals(204, get("currentCusto", lName).getStatus());
	}

	@Test
	void custoResourcesSendsANewZipForATenantOrAnUnknownCusto() {
		// A tenant parameter puts the tenant in front of the name, where onPremise_ appears
		// otherwise.
		assertTrue(fileName(get("tenant", "T1")).startsWith("T1_"));
		String lUnknown = "onPremise_0123abcd_1000.zip";
		String lName = fileName(get("currentCusto", lUnknown));
		assertTrue(lName.startsWith("onPremise_"), lName);
		// An unknown currentCusto is not echoed back; a different name, and so a fresh zip, is
		// issued.
		assertNotEquals(lUnknown, lName);
	}

	@Test
	void custoResourcesAnswers500WhenTheCopyFails() throws Exception {
		// A plain file where a CustoResources directory would go makes the service's copy fail,
		// which must surface as 500.
		Files.createFile(tmpDir.resolve("CustoResources"));
		assertEquals(500, target("custoResources").request().get().getStatus());
	}
}
