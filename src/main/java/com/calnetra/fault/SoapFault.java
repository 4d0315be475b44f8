/*
 * Holds the code, string and actor of a SOAP fault, with getters, value equality and a readable
 * text form. Nothing in the class assigns the three fields; each one only carries an annotation
 * giving an element name.
 */
package com.calnetra.fault;

import com.calnetra.client.annotation.FieldFormat;
import com.calnetra.client.annotation.TypeName;

@TypeName(value = "//Fault")
public class SoapFault {

	@FieldFormat(value = "faultcode")
	private String faultCode;

	@FieldFormat(value = "faultstring")
	private String faultString;

	@FieldFormat(value = "faultactor")
	private String faultActor;

	public String getFaultCode() {
		return faultCode;
	}

	public String getFaultString() {
		return faultString;
	}

	public String getFaultActor() {
		return faultActor;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		SoapFault other = (SoapFault) obj;
		if (faultActor == null) {
			if (other.faultActor != null) {
				return false;
			}
		} else if (!faultActor.equals(other.faultActor)) {
			return false;
		}
		if (faultCode == null) {
			if (other.faultCode != null) {
				return false;
			}
		} else if (!faultCode.equals(other.faultCode)) {
			return false;
		}
		if (faultString == null) {
			if (other.faultString != null) {
				return false;
			}
		} else if (!faultString.equals(other.faultString)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (faultActor == null ? 0 : faultActor.hashCode());
		result = prime * result + (faultCode == null ? 0 : faultCode.hashCode());
		result = prime * result + (faultString == null ? 0 : faultString.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "SOAP11Fault [faultCode=" + faultCode + ", faultString=" + faultString + ", faultActor=" + faultActor
				+ "]";
	}
}
