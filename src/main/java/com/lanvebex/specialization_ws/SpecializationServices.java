package com.lanvebex.specialization_ws;

import com.lanvebex.platform.restServices.RestService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Locale;

import matrix.util.MatrixException;
import matrix.util.UUID;

/**
 * @brief REST services to access specialization configuration
 */
@Path("/")
public class SpecializationServices extends RestService {

	/**
	 * Web service for the zip resource files related to the service implementation.
	 * @param vHSR the incoming request
	 * @param currentCustoParam corresponds to the current user custo
	 * @return Returns no content when the current custo is still on the server, else the ZIP file
	 * as an attachment named after it, or 500 when it can't be made
	 */
	@GET
	@Produces({MediaType.APPLICATION_OCTET_STREAM, "application/zip"})
	@Path("/custoResources")
	public Response getCustoResources(@Context HttpServletRequest vHSR, @QueryParam("currentCusto") String currentCustoParam) {
		if (isCustoResourcesFileExisting(currentCustoParam)) {
			return Response.status(Response.Status.NO_CONTENT).build();
		}
		File lCustoFile = getCustoResourcesFile(vHSR);
		if (lCustoFile == null) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
		return Response.ok(lCustoFile).header("Content-Disposition", "attachment; filename=\"" + lCustoFile.getName() + "\"").build();
	}

	/**
	 * Copies the bundled default ZIP into the resource folder and returns the copy, whose name
	 * starts with the tenant. Returns null if authentication or the copy fails.
	 */
	private File getCustoResourcesFile (HttpServletRequest vHSR) {
		String lUUID = "";
		matrix.db.Context lAC = null;
		String tenant = "";

		// Get running context (needed for the Developer tenant)
		try {
			// When ADL_ODT_UUID is set, every call in that environment uses it as the name prefix.
			// Otherwise a random UUID is used, with its dashes removed.
			if (System.getenv("ADL_ODT_UUID") != null) {
				lUUID = System.getenv("ADL_ODT_UUID");
			} else {
				lUUID = UUID.getNewUUIDString().replaceAll("-", "");
			}
			// The underscore separates the UUID from the timestamp appended when the file is
			// named.
			lUUID+="_";
			lAC = myNewAuthenticate(vHSR, false, false);
		} catch (MatrixException er) {
			er.printStackTrace();
			return null;
		} catch (IOException er) {
			er.printStackTrace();
			return null;
		}

		// Handle Developer tenant as "onPremise"
		tenant = lAC.getTenant();
		// Without this, the file name would start with "_".
		if (tenant.isEmpty()) {
			tenant = "onPremise";
		}

		// Copy the default ZIP file
		String lCustoFileName = "";

		String lTargetDir = getResourceFileDir();

		try (InputStream stream = this.getClass().getResourceAsStream("/CustoResources/onPremise_3ae7df40-338c-4f6f-b246-c7ae1cba5e2c_0.zip")) {
			// Name format is tenant_uuid_millis.zip, for example "onPremise_" + uuid + "_" + epoch
			// millis + ".zip". The millisecond suffix keeps names of repeated calls apart.
			// REPLACE_EXISTING overwrites a file with the same name.
			lCustoFileName = tenant + "_" + lUUID + (new Date()).getTime() + ".zip";
			Files.copy(stream, new File(lTargetDir+lCustoFileName).toPath(), StandardCopyOption.REPLACE_EXISTING);

		}catch (IOException er) {
			er.printStackTrace();
			return null;
		}

		// Returns the copied default resource
		return new File(lTargetDir+lCustoFileName);
	}

    private boolean isCustoResourcesFileExisting(String vCustoVersion) throws NullPointerException {

		// Null gives false. A name with fewer than three "_" parts throws
		// ArrayIndexOutOfBoundsException.
		if(vCustoVersion != null) {

			String lCustoName = vCustoVersion;
			int lExIdx = lCustoName.lastIndexOf(".");
			if(lExIdx != -1) {
				lCustoName = lCustoName.substring(0 , lExIdx);
			}
			String lCustoInfo[] = lCustoName.split("_");

			String lTenant = lCustoInfo[0];
			String lFormerUUID = lCustoInfo[1];
			String lInitialConnexionTime = lCustoInfo[2];

			// Files are first filtered by the UUID substring. A file then matches only if the text
			// before its first "_" equals the tenant and the text after its last "_" equals the
			// time. For example, "onPremise_ab12_1000.zip" gives tenant onPremise and time 1000.
			FilenameFilter lFilter = new FilenameFilter() {
				public boolean accept(File directory, String fileName) {
					return(fileName.contains(lFormerUUID));
				}
			};

			String lTargetDir = getResourceFileDir();
			String lFlist[] = new File(lTargetDir).list(lFilter);
			if(lFlist.length != 0) {

				for (int i=0;i<lFlist.length; i++ ) {
					String lProcessing = lFlist[i];
					int lEx = lProcessing.lastIndexOf(".");
					if(lEx != -1) {
						lProcessing = lProcessing.substring(0, lEx);
					}
					if(lProcessing.contains(lFormerUUID)) {
						String lConnexionTime = lProcessing.substring(lProcessing.lastIndexOf("_") + 1);
						String lDbName = lProcessing.substring(0 , lProcessing.indexOf("_"));
						if(lTenant.equals(lDbName) && lInitialConnexionTime.equals(lConnexionTime)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}


	/*
	 * Returns the folder where ZIP resource is located
	 */
	private String getResourceFileDir() {
		// Returns tmpdir/CustoResources/, or tmpdir/CustoResources/<ADL_ODT_UUID>/ when that
		// variable is set. The path always ends with a separator, so callers append file names
		// directly.
		String lTargetDir = System.getProperty("java.io.tmpdir");
		String lSep = System.getProperty("file.separator");
		if (!lTargetDir.endsWith(lSep)) {
			lTargetDir+=lSep;
		}
		lTargetDir+="CustoResources";

		File lCustoTmpDir = new File(lTargetDir);
		if(!lCustoTmpDir.exists()) {
			lCustoTmpDir.mkdir();
		}

		lTargetDir=lTargetDir+lSep;

		// When ADL_ODT_UUID is set, the ZIP resources are kept in a subfolder named after it
		if (System.getenv("ADL_ODT_UUID") != null) {
			lTargetDir= lTargetDir + System.getenv("ADL_ODT_UUID");
			File lCustoTmpBuildUUIDDir = new File(lTargetDir);
			lCustoTmpBuildUUIDDir.mkdir();
			lTargetDir=lTargetDir+lSep;
		}

		return lTargetDir;
	}

	/**
	 * Returns an authenticated context according to the current request.
	 * Authenticate is different when called from ODT without a request.
	 * @param vHSR A reference of a HttpServletRequest.
	 * @param vKeepAlive Whether the context is to stay alive or not.
	 * @param vUseDefaultLanguageAndLocale if true, the context is obtained through authenticate(), otherwise through getAuthenticatedContext()
	 *
	 * @return A newly created context.
	 * @throws MatrixException
	 * @throws IOException
	 */
	private matrix.db.Context myNewAuthenticate(HttpServletRequest vHSR, boolean vKeepAlive,boolean vUseDefaultLanguageAndLocale) throws MatrixException, IOException {
		matrix.db.Context lMatrix = null;

		// Only calls without a request in an ODT environment use the environment credentials. All
		// other calls authenticate from the request.
		if ((vHSR == null) && (System.getenv("ADL_ODT_UUID") != null)) {
			lMatrix = authenticateForODT();
		} else {
			if(vUseDefaultLanguageAndLocale){
				lMatrix = authenticate(vHSR);
			}
			else {
				lMatrix = getAuthenticatedContext(vHSR, vKeepAlive);
			}

		}
		return lMatrix;
	}

	/**
	 * Generates a connected context on a 3DSpace instance. The context parameters are read from the environment variables:
	 * <li>ODTEnoviaServer, host:port (no protocol)
	 * <li>ODTEnoviaRootURI
	 * <li>ODTEnoviaUser
	 * <li>ODTEnoviaPasswd
	 * <li>ODTEnoviaContext
	 */
	private matrix.db.Context authenticateForODT() throws MatrixException {

		String lServerURL = System.getenv("ODTEnoviaServer");
		String lRootURI = System.getenv("ODTEnoviaRootURI");
		String lUser  = System.getenv("ODTEnoviaUser");
		String lPassword = System.getenv("ODTEnoviaPasswd");
		String lContext  = System.getenv("ODTEnoviaContext");
		matrix.db.Context lMatrix = null;

		try {
			// The connection is always plain http; ODTEnoviaServer must be host:port.
			String lURL = "http://"+lServerURL+"/"+lRootURI;
			lMatrix = new matrix.db.Context(lURL);
			lMatrix.setUser(lUser);
			lMatrix.setRole("ctx::"+lContext);
			lMatrix.setPassword(lPassword);
			lMatrix.setLocale (new Locale("en", "US"));
			lMatrix.connect();
		} catch (MatrixException e) {
			e.printStackTrace();
			// The error is logged and rethrown, so the caller still sees the failure.
			throw e;
		}

		return lMatrix;
	}

}
