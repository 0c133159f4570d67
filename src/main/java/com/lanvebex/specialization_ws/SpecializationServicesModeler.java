/*
 * Registers SpecializationServices as the only REST service class of the application under
 * resources/specialization.
 */
package com.lanvebex.specialization_ws;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/specialization")
public class SpecializationServicesModeler extends ModelerBase {
	public Class<?>[] getServices() {
		Class<?>[] list = {
			SpecializationServices.class
		};
		return list;
	}
}
