/*
 * STAND-IN for Saxon-PE's com.saxonica.config.ProfessionalConfiguration. Saxon-PE is commercial and
 * not served by Maven Central; this class only lets the project compile and run on Saxon-HE. It
 * accepts no licence key: it reads nothing and grants nothing, so the licensed edition stays
 * unavailable (Saxon-HE's Processor never creates this class).
 */
package com.saxonica.config;

import java.io.BufferedReader;

import net.sf.saxon.Configuration;

public class ProfessionalConfiguration extends Configuration {

	/** Accepts no key: reads nothing from the reader and grants nothing. */
	public void supplyLicenseKey(BufferedReader reader) {
	}
}
