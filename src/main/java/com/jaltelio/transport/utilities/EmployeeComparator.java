/*
 * Orders employees by first name and breaks ties by last name, using String.compareTo for both.
 */
package com.jaltelio.transport.utilities;

import com.jaltelio.flow.model.Employee;

import java.util.Comparator;

public class EmployeeComparator implements Comparator<Employee>
{
   @Override
   public int compare(final Employee firstEmp, final Employee secondEmp)
   {
      // The comparison is case-sensitive, so "Zoe" sorts before "anna".
      final int firstNameResult = firstEmp.getFirstName().compareTo(secondEmp.getFirstName());
      return (firstNameResult == 0) ? firstEmp.getLastName().compareTo(secondEmp.getLastName()) : firstNameResult;
   }
}
