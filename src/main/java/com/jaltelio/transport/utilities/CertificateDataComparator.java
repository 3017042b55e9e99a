/*
 * Orders CertificateData by the employee's first name and breaks ties by last name, using
 * case-sensitive String.compareTo for both.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.flow.model.CertificateData;
import com.jaltelio.flow.model.Employee;

import java.util.Comparator;

public class CertificateDataComparator implements Comparator<CertificateData>
{

	@Override
	public int compare(CertificateData cd1, CertificateData cd2) 
	{
		Employee employee1 = cd1.getEmployee();
		Employee employee2 = cd2.getEmployee();
		
		int nResult = 0;
		
		nResult = employee1.getFirstName().compareTo(employee2.getFirstName());
		
		// The last name is compared only when the first names are equal, so a zero result means
		// both names match exactly.
		if(nResult == 0)
			nResult = employee1.getLastName().compareTo(employee2.getLastName());
		
		return nResult;
	}

}
