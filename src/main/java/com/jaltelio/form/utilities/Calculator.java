/*
 * Evaluates a textual arithmetic expression with +, -, *, / and brackets into a BigDecimal.
 * calculate first peels off an optional DAYS, HOURS or MINUTES wrapper with its trailing scale and
 * pipe-separated MAX or MIN limits. It then spaces out operators, tokenizes, rewrites unary minus,
 * collapses the innermost bracket repeatedly through computeParts and finally reduces what
 * remains. computeParts edits the token Vector in place, shrinking it with each operation. A
 * number containing a comma is read with a decimal comma: dots are dropped and the comma becomes
 * the point, so "1.234,5" means 1234.5.
 */
package com.jaltelio.form.utilities;

import java.util.StringTokenizer;
import java.util.Vector;

public class Calculator {

	/**
	 * Worked case: "HOURS(7200000 - 0), 1|MIN 3" yields function HOURS, scale 1 and limit "MIN 3".
	 * The body evaluates to 7200000, dividing by 3600000 gives 2.0, and MIN 3 raises it to 3.
	 */
	public java.math.BigDecimal calculate(String input) throws Exception {

		String sDateFunction = new String("");
		String[] additionalFunctions = new String[0];
		int scale = 0;

		// Example: "DAYS(a - b), 2|MAX 30" gives function DAYS, scale 2 and one additional
		// function "MAX 30".
		if (input.toUpperCase().startsWith("DAYS") || input.toUpperCase().startsWith("HOURS")
				|| input.toUpperCase().startsWith("MINUTES")) {
			// Result is returned in days|hours|minutes: split the
			// parameter-string from the function-string
			int nIndex = input.indexOf("(");
			// Without an opening bracket the function name stays empty, so neither the unit
			// division nor the cut at the last bracket happens later.
			if (nIndex > -1) {
				// Split function-string
				sDateFunction = input.substring(0, nIndex);
				// Split parameter-string
				input = input.substring(nIndex + 1);
				// Remove spaces from the function-String
				while (sDateFunction.startsWith(" ")) {
					sDateFunction = sDateFunction.substring(1);
				}
				while (sDateFunction.endsWith(" ")) {
					sDateFunction = sDateFunction.substring(0, sDateFunction.length() - 1);
				}
			}

			// Check if there are additional functions to be applied
			nIndex = input.indexOf("|");
			// Everything after the first pipe is split on further pipes, so several limits are
			// kept and later applied in the order written.
			if (nIndex > -1) {
				String sAdditionalFunction = input.substring(nIndex + 1);
				StringTokenizer tokenizer = new StringTokenizer(sAdditionalFunction, "|");
				additionalFunctions = new String[tokenizer.countTokens()];
				int token = 0;
				while (tokenizer.hasMoreTokens()) {
					additionalFunctions[token] = tokenizer.nextToken();
					token++;
				}
				// Remove remaining spaces from the functions-strings
				for (int i = 0; i < additionalFunctions.length; i++) {
					while (additionalFunctions[i].startsWith(" ")) {
						additionalFunctions[i] = additionalFunctions[i].substring(1);
					}
					while (additionalFunctions[i].endsWith(" ")) {
						additionalFunctions[i] = additionalFunctions[i].substring(0,
								additionalFunctions[i].length() - 1);
					}
				}
			}

			String sScale = input;
			int nBracket = sScale.lastIndexOf(")");
			int nComma = sScale.lastIndexOf(",");
			// A scale is only taken from a comma after the last closing bracket, so a decimal
			// comma inside the brackets, as in "DAYS(1,5 * 86400000)", is not mistaken for one.
			if (nComma > nBracket) {
				sScale = sScale.substring(nComma + 1);
				int nPipe = sScale.indexOf("|");
				if (nPipe > -1) {
					sScale = sScale.substring(0, nPipe);
				}
				// Remove spaces from the scale-string
				while (sScale.startsWith(" ")) {
					sScale = sScale.substring(1);
				}
				while (sScale.endsWith(" ")) {
					sScale = sScale.substring(0, sScale.length() - 1);
				}
			} else {
				sScale = "";
			}

			if (sScale.length() > 0) {
				try {
					scale = Integer.parseInt(sScale);
				} catch (Exception ex) {
					throw new Exception("Exception parsing scale-factor: " + sScale + "\r\n" + ex);
				}
			}

			// "Cut" everything behind and including the last bracket out of the
			// string for further processing
			if (sDateFunction.length() > 0) {
				// Dropping the last bracket and everything after it also discards the scale and
				// limit text, leaving only the body to evaluate.
				nIndex = input.lastIndexOf(")");
				if (nIndex > -1) {
					input = input.substring(0, nIndex);
				}
			}
		}

		// Parsing of input, check for missing spaces and add them

		input = input.replace("(", " ( ").replace(")", " ) ");
		Vector<String> vParts = new Vector<String>();

		// Inserts a space on each side of every operator that lacks one. Each insertion shifts
		// later characters, so the index steps back or the scan restarts, until no insertion is
		// needed. Index 0 is skipped, so a leading sign stays attached: "-5+2" becomes "-5 + 2".
		for (int i = 0; i < input.length(); i++) {
			if (i > 0 && (input.charAt(i) == '+' || input.charAt(i) == '-' || input.charAt(i) == '*'
					|| input.charAt(i) == '/')) {
				if (input.charAt(i - 1) != ' ') {
					input = input.substring(0, i) + " " + input.substring(i);
					i--;
				}
				if (input.charAt(i + 1) != ' ') {
					input = input.substring(0, i + 1) + " " + input.substring(i + 1);
					i = -1;
				}
			}
		}

		input = input.trim();

		// Adding parts of input (separated by spaces) into a vector

		StringTokenizer tokenizer = new StringTokenizer(input, " ");
		String lastToken = new String();
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (token != null && token.length() > 0) {
				// A minus following "*" or "/" is joined with the next number
				if (token.equals("-") && (lastToken.equals("*") || lastToken.equals("/"))) {
					// Force getting next token !
					String tempToken = tokenizer.nextToken();
					// Example: "4*-2" is spaced to "4 * - 2" and tokenized as "4", "*", "-2", so
					// multiplication sees a negative operand.
					token = token + tempToken;
					vParts.addElement(token);
				} else {
					vParts.addElement(token);
				}
			}
			lastToken = token;
		}

		// A minus following an operator is replaced by "-1 *"

		Vector<String> newVParts = new Vector<String>();
		int nSize = vParts.size();
		for (int i = 0; i < nSize; i++) {
			String sPart = vParts.get(i);
			newVParts.add(sPart);
			if ((sPart.equals("+") || sPart.equals("-") || sPart.equals("*") || sPart.equals("/")) && nSize > i) {
				String sNextPart = vParts.get(i + 1);
				// Example: "5 - - 3" becomes "5", "-", "-1", "*", "3", which computeParts reduces
				// to 5 - (-3) = 8; i is advanced past the consumed minus.
				if (sNextPart.equals("-")) {
					newVParts.add("-1");
					newVParts.add("*");
					i++;
				}
			}
		}
		vParts = newVParts;

		// Check for brackets
		StringBuffer sbMessage = new StringBuffer();
		boolean hasBrackets = false;
		for (int i = 0; i < vParts.size(); i++) {
			String sPart = vParts.get(i);

			if (sPart.equals("(") || sPart.equals(")")) {
				hasBrackets = true;
			}
		}

		// Each round takes the last "(" before the first ")", a pair with no other bracket between
		// them. Example: "2 * ( 3 + ( 4 - 1 ) )" first reduces "4 - 1" to 3, then "3 + 3" to 6,
		// and the final pass gives 12.
		while (hasBrackets) {
			int nLeft = 0;
			int nRight = 0;
			for (int i = 0; i < vParts.size(); i++) {
				String sBracket = vParts.get(i);

				// drop leading blanks
				while (sBracket.startsWith(" ")) {
					sBracket = sBracket.substring(1);
				}
				// drop trailing blanks
				while (sBracket.endsWith(" ")) {
					sBracket = sBracket.substring(0, sBracket.length() - 1);
				}

				if (sBracket.equals("(")) {
					nLeft = i;
				}
				if (sBracket.equals(")")) {
					nRight = i;
					break;
				}
			}

			// If we have a complete bracket
			if (nLeft > 0 || nRight > 0) {
				Vector<String> bracketPart = new Vector<String>();
				for (int i = nLeft + 1; i < nRight; i++) {
					bracketPart.add(vParts.get(i));
				}
				// Remove bracket (and parts inside the bracket) from vParts
				for (int i = nLeft; i <= nRight; i++) {
					vParts.remove(nLeft);
				}

				bracketPart = computeParts(bracketPart);

				// Put the result of bracketPart at the position of the bracket
				vParts.insertElementAt(bracketPart.get(0), nLeft);
			} else {
				throw new Exception("Exception parsing brackets: " + input);
			}

			// Check for more brackets
			hasBrackets = false;
			for (int i = 0; i < vParts.size(); i++) {
				String sPart = vParts.get(i);

				if (sPart.equals("(") || sPart.equals(")")) {
					hasBrackets = true;
				}
			}
		}

		vParts = computeParts(vParts);

		java.math.BigDecimal decResult = new java.math.BigDecimal("0.00");
		try {
			String sValue = vParts.get(0);
			if (sValue.contains(",")) {
				sValue = sValue.replace(".", "");
				sValue = sValue.replace(",", ".");
			}
			decResult = new java.math.BigDecimal(sValue);

			// Treats the value as milliseconds and divides by the milliseconds in one day, hour or
			// minute with rounding mode 0, ROUND_UP, at the given scale. DAYS of 90000000 at scale
			// 0 gives 1.04..., rounded up to 2.
			if (sDateFunction.length() > 0) {
				if (sDateFunction.equalsIgnoreCase("DAYS")) {
					decResult = decResult.divide(new java.math.BigDecimal("86400000"), scale, 0);
				} else if (sDateFunction.equalsIgnoreCase("HOURS")) {
					decResult = decResult.divide(new java.math.BigDecimal("3600000"), scale, 0);
				} else if (sDateFunction.equalsIgnoreCase("MINUTES")) {
					decResult = decResult.divide(new java.math.BigDecimal("60000"), scale, 0);
				}
				decResult = decResult.setScale(scale, 0);
			}
			if (additionalFunctions.length > 0) {
				for (int i = 0; i < additionalFunctions.length; i++) {
					// MAX lowers the result to the limit and MIN raises it, compared as double
					// values; a limit with any other prefix is ignored. The text after the first
					// three characters, trimmed, must parse as a BigDecimal.
					if (additionalFunctions[i].toUpperCase().startsWith("MAX")) {
						additionalFunctions[i] = additionalFunctions[i].substring(3);
						while (additionalFunctions[i].startsWith(" ")) {
							additionalFunctions[i] = additionalFunctions[i].substring(1);
						}
						while (additionalFunctions[i].endsWith(" ")) {
							additionalFunctions[i] = additionalFunctions[i].substring(0,
									additionalFunctions[i].length() - 1);
						}
						java.math.BigDecimal decMax = new java.math.BigDecimal(additionalFunctions[i]);
						if (decResult.doubleValue() > decMax.doubleValue()) {
							decResult = decMax;
						}
					} else if (additionalFunctions[i].toUpperCase().startsWith("MIN")) {
						additionalFunctions[i] = additionalFunctions[i].substring(3);
						while (additionalFunctions[i].startsWith(" ")) {
							additionalFunctions[i] = additionalFunctions[i].substring(1);
						}
						while (additionalFunctions[i].endsWith(" ")) {
							additionalFunctions[i] = additionalFunctions[i].substring(0,
									additionalFunctions[i].length() - 1);
						}
						java.math.BigDecimal decMin = new java.math.BigDecimal(additionalFunctions[i]);
						if (decResult.doubleValue() < decMin.doubleValue()) {
							decResult = decMin;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure in this block, including a limit that does not parse, is reported as a
			// conversion error naming the first token.
			throw new Exception("Exception converting " + vParts.get(0) + " into decimal value!");
		}

		return decResult;
	}

	/**
	 * Reduces a flat token list in two passes, * and / first, then + and -, each left to right.
	 * Each reduction puts the result where the left operand was, removing the operator and right
	 * operand. Setting i to 0 makes the scan resume at index 1. Example: "2", "+", "3", "*", "4"
	 * becomes "2", "+", "12", then "14".
	 */
	public Vector<String> computeParts(Vector<String> vParts) throws Exception {
		
		StringBuffer sbMessage = new StringBuffer();

		for (int i = 0; i < vParts.size(); i++) {
			String sPart = vParts.get(i);

			if (sPart.equals("*")) {
				String currentPart = vParts.get(i - 1);
				if (currentPart.contains(",")) {
					currentPart = currentPart.replace(".", "");
					currentPart = currentPart.replace(",", ".");
				}
				java.math.BigDecimal decWert1 = new java.math.BigDecimal(currentPart);
				String nextPart = vParts.get(i + 1);
				if (nextPart.contains(",")) {
					nextPart = nextPart.replace(".", "");
					nextPart = nextPart.replace(",", ".");
				}
				java.math.BigDecimal multiplicand = new java.math.BigDecimal(nextPart);
				decWert1 = decWert1.multiply(multiplicand);

				// Removing from the highest index down keeps the lower indexes valid for the
				// following removals.
				vParts.remove(i + 1);
				vParts.remove(i);
				vParts.remove(i - 1);
				vParts.add((i - 1), decWert1.toPlainString());

				i = 0;
			}

			if (sPart.equals("/")) {
				String currentPart = vParts.get(i - 1);
				if (currentPart.contains(",")) {
					currentPart = currentPart.replace(".", "");
					currentPart = currentPart.replace(",", ".");
				}
				java.math.BigDecimal decWert1 = new java.math.BigDecimal(currentPart);
				String nextPart = vParts.get(i + 1);
				if (nextPart.contains(",")) {
					nextPart = nextPart.replace(".", "");
					nextPart = nextPart.replace(",", ".");
				}
				java.math.BigDecimal divisor = new java.math.BigDecimal(nextPart);
				// Division is rounded to two decimal places with mode 5, ROUND_HALF_DOWN: "1 / 3"
				// gives "0.33" and "10 / 4" gives "2.50", while multiplication keeps full
				// precision.
				decWert1 = decWert1.divide(divisor, 2, 5);

				vParts.remove(i + 1);
				vParts.remove(i);
				vParts.remove(i - 1);
				vParts.add((i - 1), decWert1.toPlainString());

				i = 0;
			}
		}

		for (int i = 0; i < vParts.size(); i++) {
			String sPart = vParts.get(i);

			if (sPart.equals("+")) {
				String currentPart = vParts.get(i - 1);
				if (currentPart.contains(",")) {
					currentPart = currentPart.replace(".", "");
					currentPart = currentPart.replace(",", ".");
				}
				java.math.BigDecimal decWert1 = new java.math.BigDecimal(currentPart);
				String nextPart = vParts.get(i + 1);
				if (nextPart.contains(",")) {
					nextPart = nextPart.replace(".", "");
					nextPart = nextPart.replace(",", ".");
				}
				java.math.BigDecimal augend = new java.math.BigDecimal(nextPart);
				decWert1 = decWert1.add(augend);

				vParts.remove(i + 1);
				vParts.remove(i);
				vParts.remove(i - 1);
				vParts.add((i - 1), decWert1.toPlainString());

				i = 0;
			}

			if (sPart.equals("-")) {
				// A minus at index 0 has no left operand and subtracts from zero, so the tokens
				// "-", "3" collapse to "-3". Only two tokens are then removed and the result is
				// put at index 0.
				java.math.BigDecimal decWert1 = new java.math.BigDecimal(0);
				if (i > 0) {
					String currentPart = vParts.get(i - 1);
					if (currentPart.contains(",")) {
						currentPart = currentPart.replace(".", "");
						currentPart = currentPart.replace(",", ".");
					}
					decWert1 = new java.math.BigDecimal(currentPart);
				}
				String nextPart = vParts.get(i + 1);
				if (nextPart.contains(",")) {
					nextPart = nextPart.replace(".", "");
					nextPart = nextPart.replace(",", ".");
				}
				java.math.BigDecimal subtrahend = new java.math.BigDecimal(nextPart);
				decWert1 = decWert1.subtract(subtrahend);

				vParts.remove(i + 1);
				vParts.remove(i);
				if (i > 0) {
					vParts.remove(i - 1);
					vParts.add((i - 1), decWert1.toPlainString());
				} else {
					vParts.add(0, decWert1.toPlainString());
				}

				i = 0;
			}
		}

		return vParts;
	}
}
